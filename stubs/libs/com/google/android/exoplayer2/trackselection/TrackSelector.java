/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): what picks the tracks the player renders. */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

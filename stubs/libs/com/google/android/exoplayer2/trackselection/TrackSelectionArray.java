/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the selected tracks as listeners receive them. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

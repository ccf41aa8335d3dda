/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the tracks of the media as listeners receive them. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

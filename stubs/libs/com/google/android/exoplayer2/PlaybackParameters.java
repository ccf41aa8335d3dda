/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): playback parameters as listeners receive them. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}

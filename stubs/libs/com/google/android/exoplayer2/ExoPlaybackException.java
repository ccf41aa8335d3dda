/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): a playback error as listeners receive it. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}

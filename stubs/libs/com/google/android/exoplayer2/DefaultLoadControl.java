/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the buffering policy handed to the factory (nothing is buffered here). */
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}

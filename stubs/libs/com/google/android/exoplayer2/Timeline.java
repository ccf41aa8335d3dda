/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the media timeline as listeners receive it. */
package com.google.android.exoplayer2;

public abstract class Timeline {
}

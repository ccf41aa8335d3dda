/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): a source of media the player prepares. */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}

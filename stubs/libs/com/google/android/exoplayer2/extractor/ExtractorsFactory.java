/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): a factory of container parsers. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

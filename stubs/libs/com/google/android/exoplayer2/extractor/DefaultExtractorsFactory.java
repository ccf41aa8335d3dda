/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the default container parsers (none parse here). */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}

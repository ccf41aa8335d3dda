/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): a source of bytes and its factory. */
package com.google.android.exoplayer2.upstream;

/**
 * This stub declares none of ExoPlayer's open, read or close methods, and its Factory has no
 * createDataSource.
 */
public interface DataSource {
    interface Factory {
    }
}

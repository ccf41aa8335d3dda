/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): a source for a media file at a uri. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Keeps none of its constructor arguments, so the uri is never opened or read.
 */
public final class ExtractorMediaSource implements MediaSource {
    /** The callers pass null for the event handler and listener. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
    }
}

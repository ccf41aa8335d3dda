/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the factory of file and http data sources. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * This stub ignores all three arguments, which ExoPlayer's factory keeps to build its sources.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
    }
}

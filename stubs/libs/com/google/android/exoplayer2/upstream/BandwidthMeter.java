/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): a bandwidth estimate. */
package com.google.android.exoplayer2.upstream;

/**
 * This stub has no getBitrateEstimate, unlike ExoPlayer's interface.
 */
public interface BandwidthMeter {
}

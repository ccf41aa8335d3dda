/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the default bandwidth meter (nothing is loaded here). */
package com.google.android.exoplayer2.upstream;

/**
 * This stub's meter records no transfers and gives no estimate, unlike ExoPlayer's meter.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}

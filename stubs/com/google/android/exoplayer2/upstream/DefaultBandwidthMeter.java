// Stand-in for the ExoPlayer 2.5 API (not served).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}

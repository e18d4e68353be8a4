// Stand-in for ExoPlayer 2's BandwidthMeter (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}

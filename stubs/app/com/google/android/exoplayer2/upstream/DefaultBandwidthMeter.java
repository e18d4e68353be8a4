// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (exoplayer is not served here): measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}

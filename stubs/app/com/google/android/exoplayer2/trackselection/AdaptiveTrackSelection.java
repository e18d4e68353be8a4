// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (exoplayer is not served here): only its Factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        /**
         * The meter is ignored, whereas ExoPlayer's factory adapts quality to it.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}

// Stand-in for ExoPlayer 2's TrackSelection (exoplayer is not served here): only types here.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}

// Stand-in for ExoPlayer 2's TrackSelectionArray (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

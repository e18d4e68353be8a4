// Stand-in for ExoPlayer 2's TrackSelector (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

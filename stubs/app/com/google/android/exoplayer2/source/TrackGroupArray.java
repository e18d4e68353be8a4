// Stand-in for ExoPlayer 2's TrackGroupArray (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

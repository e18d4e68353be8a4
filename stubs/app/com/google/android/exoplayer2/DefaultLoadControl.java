// Stand-in for ExoPlayer 2's DefaultLoadControl (exoplayer is not served here): nothing is buffered.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}

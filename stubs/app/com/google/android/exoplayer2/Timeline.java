// Stand-in for ExoPlayer 2's Timeline (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2;

public abstract class Timeline {
}

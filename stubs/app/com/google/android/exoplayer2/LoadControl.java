// Stand-in for ExoPlayer 2's LoadControl (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2;

public interface LoadControl {
}

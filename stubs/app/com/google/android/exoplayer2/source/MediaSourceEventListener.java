// Stand-in for ExoPlayer 2's MediaSourceEventListener (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}

// Stand-in for ExoPlayer 2's TransferListener (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}

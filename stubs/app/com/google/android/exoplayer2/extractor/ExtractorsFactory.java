// Stand-in for ExoPlayer 2's ExtractorsFactory (exoplayer is not served here): only a type here.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (exoplayer is not served here): extracts nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}

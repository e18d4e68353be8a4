// Stand-in for ExoPlayer 2's ExoPlaybackException (exoplayer is not served here): a source that
// could not be opened.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(IOException cause) {
        super(cause);
    }

    /**
     * Keeps only the cause, whereas ExoPlayer's exception also records its error type, TYPE_SOURCE
     * here.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}

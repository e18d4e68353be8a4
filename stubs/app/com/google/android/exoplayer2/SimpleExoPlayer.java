// Stand-in for ExoPlayer 2's SimpleExoPlayer (exoplayer is not served here): decodes nothing.
// prepare opens the source's URI off the main thread, then reports on the main looper BUFFERING and
// READY, or onPlayerError (then IDLE) when it cannot be opened.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Counts prepare calls, so that the answer of a replaced (or released) source is dropped. */
    private int preparation;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        final BaseMediaSource source = (BaseMediaSource) mediaSource;
        final int current = ++preparation;
        report(current, STATE_BUFFERING, null);
        new Thread(() -> {
            try {
                source.open();
                report(current, STATE_READY, null);
            } catch (IOException e) {
                report(current, STATE_IDLE, ExoPlaybackException.createForSource(e));
            }
        }).start();
    }

    private void report(final int current, final int state, final ExoPlaybackException error) {
        handler.post(() -> {
            if (current != preparation)
                return;
            playbackState = state;
            if (error != null) {
                for (EventListener listener : listeners)
                    listener.onPlayerError(error);
                if (current != preparation)
                    return;
            }
            for (EventListener listener : listeners)
                listener.onPlayerStateChanged(playWhenReady, state);
        });
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Only stores the flag and tells no listener, unlike ExoPlayer, which reports a change of
        // it through onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void release() {
        preparation++;
        playbackState = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }
}

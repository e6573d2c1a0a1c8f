/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (not served on Maven Central): it renders nothing.
 * prepare() really opens the media source over the network on a background thread, then reports
 * STATE_READY (the source is a playable HLS playlist) or a source error to the listeners on the
 * main thread. Nothing is reported after release().
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.EventLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;
    // Counts prepare calls, so the result of an earlier prepare is dropped.
    private int prepareCount;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Accepted and ignored: the stand-in has no analytics events. */
    public void addAnalyticsListener(EventLogger listener) {
    }

    /**
     * Reports STATE_BUFFERING now, then opens the source on a background thread and reports
     * STATE_READY or a source error on the main thread.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        final int prepareId = ++prepareCount;
        reportState(STATE_BUFFERING);
        Thread loader = new Thread(() -> {
            IOException error = null;
            try {
                mediaSource.open();
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new IOException(e);
            }
            final IOException result = error;
            mainHandler.post(() -> {
                if (released || prepareId != prepareCount) {
                    return;
                }
                if (result == null) {
                    reportState(STATE_READY);
                } else {
                    playbackState = STATE_IDLE;
                    ExoPlaybackException exception = ExoPlaybackException.createForSource(result);
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerError(exception);
                    }
                }
            });
        }, "SimpleExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (!released && playbackState == STATE_READY) {
            reportState(STATE_READY);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
    }

    @Override
    public Timeline getCurrentTimeline() {
        return Timeline.EMPTY;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void reportState(int state) {
        playbackState = state;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}

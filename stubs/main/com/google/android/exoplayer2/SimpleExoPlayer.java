// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (the library is not
// available here). A plain player that decodes nothing: prepare goes BUFFERING, then READY after
// BUFFERING_MS; while READY and playWhenReady the position advances with SystemClock; every media
// lasts MEDIA_DURATION_MS and ends in ENDED. Listeners are called on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** The length of every media. */
    public static final long MEDIA_DURATION_MS = 10_000;

    /** How long prepare and seek stay in STATE_BUFFERING. */
    public static final long BUFFERING_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;

    // The position at anchorRealtimeMs; it advances from there while READY and playWhenReady.
    private long anchorPositionMs;
    private long anchorRealtimeMs;

    private final Runnable becomeReady = () -> setState(playWhenReady, STATE_READY);

    private final Runnable reachEnd = () -> {
        anchor();
        anchorPositionMs = MEDIA_DURATION_MS;
        setState(playWhenReady, STATE_ENDED);
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        anchor();
        if (resetPosition) {
            anchorPositionMs = 0;
        }
        buffer();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        setState(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Every prepared media is a single window, so this seeks within it. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    @Override
    public void seekTo(long positionMs) {
        anchor();
        anchorPositionMs = Math.max(0, Math.min(positionMs, MEDIA_DURATION_MS));
        if (mediaSource != null) {
            buffer();
        }
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        anchor();
        mediaSource = null;
        playbackState = STATE_IDLE;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return mediaSource == null ? C.TIME_UNSET : MEDIA_DURATION_MS;
    }

    @Override
    public long getCurrentPosition() {
        long position = anchorPositionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - anchorRealtimeMs;
        }
        return Math.min(position, MEDIA_DURATION_MS);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    private boolean isAdvancing() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private void anchor() {
        anchorPositionMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void buffer() {
        handler.removeCallbacks(becomeReady);
        setState(playWhenReady, STATE_BUFFERING);
        handler.postDelayed(becomeReady, BUFFERING_MS);
    }

    private void setState(boolean playWhenReady, int playbackState) {
        anchor();
        boolean changed = playWhenReady != this.playWhenReady || playbackState != this.playbackState;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        handler.removeCallbacks(reachEnd);
        if (isAdvancing()) {
            handler.postDelayed(reachEnd, MEDIA_DURATION_MS - anchorPositionMs);
        }
        if (changed) {
            handler.post(() -> {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            });
        }
    }
}

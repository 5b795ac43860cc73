// Stand-in for the ExoPlayer 2.5 API (not served): a player that only keeps its state and tells its listeners.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the source and turns ready at once, unlike ExoPlayer, which loads and buffers first.
     */
    public void prepare(MediaSource mediaSource) {
        playbackState = STATE_READY;
        notifyStateChanged();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Keeps no position, unlike ExoPlayer.
     */
    public void seekTo(long positionMs) {
        if (playbackState == STATE_ENDED) playbackState = STATE_READY;
    }

    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}

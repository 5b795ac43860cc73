// Stand-in for the ExoPlayer 2.5 API (not served): a plain frame.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the player, unlike ExoPlayer's view, which attaches it and shows its output.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }
}

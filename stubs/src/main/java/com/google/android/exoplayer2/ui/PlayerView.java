/*
 * Stand-in for ExoPlayer 2's PlayerView (not served on Maven Central): an empty FrameLayout that
 * can be inflated from XML. It shows no video and no controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
    }

    public void setPlayer(Player player) {
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
    }
}

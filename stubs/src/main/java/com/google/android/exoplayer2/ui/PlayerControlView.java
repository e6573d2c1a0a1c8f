/* Stand-in for ExoPlayer 2's PlayerControlView (not served on Maven Central): only its nested VisibilityListener. */
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {

    private PlayerControlView() {
    }

    /** Told when the playback controls are shown or hidden. */
    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }
}

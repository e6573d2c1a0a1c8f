/* Stand-in for ExoPlayer 2's ExoPlayerFactory (not served on Maven Central): creates stand-in players. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** drmSessionManager may be null. The stand-in player uses none of the arguments. */
    public static SimpleExoPlayer newSimpleInstance(Context context,
            DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
            DefaultDrmSessionManager<?> drmSessionManager) {
        return new SimpleExoPlayer();
    }
}

/*
 * Stand-in for ExoPlayer 2's FrameworkMediaDrm (not served on Maven Central): this stand-in
 * supports no DRM scheme, so newInstance always throws REASON_UNSUPPORTED_SCHEME.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm {

    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }

    public void release() {
    }
}

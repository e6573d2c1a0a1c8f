/* Stand-in for ExoPlayer 2's UnsupportedDrmException (not served on Maven Central): thrown when a DRM scheme cannot be used. */
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    /** REASON_UNSUPPORTED_SCHEME or REASON_INSTANTIATION_ERROR. */
    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}

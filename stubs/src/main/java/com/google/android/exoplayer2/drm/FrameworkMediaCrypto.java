/* Stand-in for ExoPlayer 2's FrameworkMediaCrypto (not served on Maven Central): only the type, used as a type argument. */
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}

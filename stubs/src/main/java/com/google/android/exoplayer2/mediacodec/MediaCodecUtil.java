/* Stand-in for ExoPlayer 2's MediaCodecUtil (not served on Maven Central): only its nested DecoderQueryException. */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** Thrown when the device's decoders cannot be queried. */
    public static class DecoderQueryException extends Exception {

        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }
}

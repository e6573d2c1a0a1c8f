/*
 * Stand-in for ExoPlayer 2's MediaCodecRenderer (not served on Maven Central): only its nested
 * DecoderInitializationException, which the app inspects in renderer errors.
 */
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    /** Thrown when a decoder cannot be initialized. */
    public static class DecoderInitializationException extends Exception {

        /** The sample MIME type. */
        public final String mimeType;
        /** Whether a secure decoder was required. */
        public final boolean secureDecoderRequired;
        /** The decoder that failed, or null if no suitable decoder was found. */
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}

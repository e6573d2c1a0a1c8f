/* Stand-in for ExoPlayer 2's C constants (not served on Maven Central): only the constant the app reads. */
package com.google.android.exoplayer2;

public final class C {

    /** Marks a time that is not known or not set. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}

/* Stand-in for ExoPlayer 2's TrackSelection (not served on Maven Central): only its nested Factory type. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /** Makes track selections. The stand-in makes none. */
    interface Factory {
    }
}

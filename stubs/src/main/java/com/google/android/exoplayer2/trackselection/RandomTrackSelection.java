/* Stand-in for ExoPlayer 2's RandomTrackSelection (not served on Maven Central): only its nested Factory. */
package com.google.android.exoplayer2.trackselection;

public final class RandomTrackSelection {

    private RandomTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}

/* Stand-in for ExoPlayer 2's AdaptiveTrackSelection (not served on Maven Central): only its nested Factory. */
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}

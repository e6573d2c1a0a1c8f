/* Stand-in for ExoPlayer 2's PlaybackPreparer (not served on Maven Central): called to prepare playback again. */
package com.google.android.exoplayer2;

public interface PlaybackPreparer {

    void preparePlayback();
}

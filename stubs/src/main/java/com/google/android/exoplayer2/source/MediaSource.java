/*
 * Stand-in for ExoPlayer 2's MediaSource (not served on Maven Central): media a player can
 * prepare. open() is this stand-in's own plumbing for SimpleExoPlayer.prepare.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Opens the media and checks that it can be played. Blocks, so it is called on a background
     * thread; throws if the media cannot be loaded or is not playable.
     */
    void open() throws IOException;
}

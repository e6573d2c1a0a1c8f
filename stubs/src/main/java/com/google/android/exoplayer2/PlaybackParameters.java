/* Stand-in for ExoPlayer 2's PlaybackParameters (not served on Maven Central): only the type, passed to listeners. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}

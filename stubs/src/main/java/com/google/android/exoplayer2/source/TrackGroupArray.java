/* Stand-in for ExoPlayer 2's TrackGroupArray (not served on Maven Central): only the type, passed to listeners. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

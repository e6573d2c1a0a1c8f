/* Stand-in for ExoPlayer 2's TrackSelectionArray (not served on Maven Central): only the type, passed to listeners. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

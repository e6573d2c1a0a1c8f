/* Stand-in for ExoPlayer 2's StreamKey (not served on Maven Central): names one stream of downloaded media. */
package com.google.android.exoplayer2.offline;

public final class StreamKey {
}

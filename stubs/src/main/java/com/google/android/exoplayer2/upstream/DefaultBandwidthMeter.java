/* Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served on Maven Central): only the type; it measures nothing. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}

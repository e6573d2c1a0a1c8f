/* Stand-in for ExoPlayer 2's HttpDataSource (not served on Maven Central): only the type and its nested Factory. */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    /** Opens media data over HTTP. */
    interface Factory extends DataSource.Factory {
    }
}

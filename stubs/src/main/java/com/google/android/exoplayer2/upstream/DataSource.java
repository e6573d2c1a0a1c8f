/*
 * Stand-in for ExoPlayer 2's DataSource (not served on Maven Central). Its Factory has this
 * stand-in's own opening call in place of the library's DataSource objects.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    /** Opens media data. */
    interface Factory {

        /**
         * Opens uri and returns its body, which the caller closes. Blocks, so it is called on a
         * background thread. Throws if the data cannot be opened, including on an HTTP status
         * other than 2xx.
         */
        InputStream open(Uri uri) throws IOException;
    }
}

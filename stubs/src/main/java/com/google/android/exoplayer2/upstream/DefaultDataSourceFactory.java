/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served on Maven Central): opens http
 * and https URIs through the wrapped factory and other URIs (file, content) through the
 * ContentResolver.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    /** bandwidthMeter may be null; it is not used. */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return baseDataSourceFactory.open(uri);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}

/*
 * Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (not served on Maven Central): opens
 * http(s) URIs with HttpURLConnection, sending every default request property and then the user
 * agent as User-Agent (so the constructor's user agent wins over a User-Agent property).
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int TIMEOUT_MILLIS = 8000;

    private final String userAgent;
    private final Map<String, String> defaultRequestProperties = new LinkedHashMap<>();

    /** bandwidthMeter may be null; it is not used. */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    /** Sets a header sent with every request; a later call for the same name replaces it. */
    public void setDefaultRequestProperty(String name, String value) {
        synchronized (defaultRequestProperties) {
            defaultRequestProperties.put(name, value);
        }
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        URLConnection urlConnection = new URL(uri.toString()).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URI: " + uri);
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        synchronized (defaultRequestProperties) {
            for (Map.Entry<String, String> property : defaultRequestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        int responseCode;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            throw new IOException("Response code " + responseCode + " for " + uri);
        }
        InputStream in = connection.getInputStream();
        // A caller-set Accept-Encoding turns off HttpURLConnection's own gzip handling.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        return in;
    }
}

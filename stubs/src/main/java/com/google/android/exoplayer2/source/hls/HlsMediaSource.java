/*
 * Stand-in for ExoPlayer 2's HlsMediaSource (not served on Maven Central): an HLS stream at a
 * URI. open() fetches the URI through the data source factory and checks that the body is an
 * HLS playlist (starts with "#EXTM3U"). Nothing is parsed or played.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {

    private static final String PLAYLIST_HEADER = "#EXTM3U";
    private static final String BYTE_ORDER_MARK = "\uFEFF";

    /** Builds HlsMediaSource instances that load through one data source factory. */
    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Accepted and ignored: the stand-in does not parse playlists. */
        public Factory setPlaylistParserFactory(DefaultHlsPlaylistParserFactory parserFactory) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void open() throws IOException {
        byte[] head = new byte[BYTE_ORDER_MARK.getBytes(StandardCharsets.UTF_8).length
                + PLAYLIST_HEADER.length()];
        int length = 0;
        try (InputStream in = dataSourceFactory.open(uri)) {
            int read;
            while (length < head.length && (read = in.read(head, length, head.length - length)) != -1) {
                length += read;
            }
        }
        String start = new String(head, 0, length, StandardCharsets.UTF_8);
        if (start.startsWith(BYTE_ORDER_MARK)) {
            start = start.substring(1);
        }
        if (!start.startsWith(PLAYLIST_HEADER)) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
    }
}

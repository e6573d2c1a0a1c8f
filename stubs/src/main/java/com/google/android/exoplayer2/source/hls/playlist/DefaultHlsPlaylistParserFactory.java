/* Stand-in for ExoPlayer 2's DefaultHlsPlaylistParserFactory (not served on Maven Central): only the constructor, as nothing is parsed. */
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

public final class DefaultHlsPlaylistParserFactory {

    public DefaultHlsPlaylistParserFactory(List<StreamKey> streamKeys) {
    }
}

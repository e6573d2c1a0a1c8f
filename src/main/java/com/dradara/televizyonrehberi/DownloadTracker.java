package com.dradara.televizyonrehberi;

import android.net.Uri;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.Collections;
import java.util.List;

/**
 * Tracks the streams kept for offline playback. The app downloads nothing, so no stream has
 * offline keys and the player always loads the whole playlist.
 */
public class DownloadTracker {

    public List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return Collections.emptyList();
    }
}

/*
 * Stand-in for ExoPlayer 2's DefaultDrmSessionManager (not served on Maven Central): only the
 * constructor. It can only be built from a FrameworkMediaDrm, which this stand-in never creates.
 */
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> {

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm,
            HttpMediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters,
            boolean multiSession) {
    }
}

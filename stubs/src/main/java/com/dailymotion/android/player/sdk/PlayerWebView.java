/*
 * Stand-in for the Dailymotion player SDK's PlayerWebView (not served on Maven Central): a
 * WebView that loads the embed page of a video and keeps the video id and paused state. It plays
 * nothing itself.
 */
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Map;

public class PlayerWebView extends WebView {

    private static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";

    private String videoId;
    private boolean videoPaused;

    public PlayerWebView(Context context) {
        super(context);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the embed page of videoId, with params (may be null) as query parameters, and marks it playing. */
    public void load(String videoId, Map<String, String> params) {
        this.videoId = videoId;
        videoPaused = false;
        Uri.Builder url = Uri.parse(EMBED_URL + videoId).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        loadUrl(url.build().toString());
    }

    /** The id last given to load, or null. */
    public String getVideoId() {
        return videoId;
    }

    /** Accepted and ignored: the stand-in page has no player controls to show or hide. */
    public void showControls(boolean visible) {
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPaused = true;
    }

    public void pause() {
        videoPaused = true;
    }

    public boolean getVideoPaused() {
        return videoPaused;
    }
}

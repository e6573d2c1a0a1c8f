package com.dradara.televizyonrehberi;

import android.app.Application;

import com.dradara.televizyonrehberi.helper.NotificationChannelCreator;
import com.dradara.televizyonrehberi.helper.NotificationChannelId;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Sets the app up at start (Firebase, the GENERAL notification channel) and holds what the
 * screens share: the data mode chosen at start, the guide URLs of the last fetch and the player's
 * helpers.
 */
public class MyApplication extends Application {

    /**
     * Guide page links of the last guide index fetch; null until FetchPrograms has run.
     */
    public static List<String> guideUrls;

    public boolean isInitialDataFromRemote = false;

    private String userAgent;
    private DownloadTracker downloadTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        FirebaseApp.initializeApp(this);
        NotificationChannelCreator.createNotificationChannel(this, NotificationChannelId.GENERAL);
    }

    /**
     * Extension renderers come only with the flavor that bundles them.
     */
    public boolean useExtensionRenderers() {
        return "withExtensions".equals(BuildConfig.FLAVOR);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent, null);
    }

    public DownloadTracker getDownloadTracker() {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTracker();
        }
        return downloadTracker;
    }
}

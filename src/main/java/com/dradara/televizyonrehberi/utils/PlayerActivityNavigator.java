package com.dradara.televizyonrehberi.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dradara.televizyonrehberi.PlayerActivity;
import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Channel;

/**
 * Provides a method to navigate to the {@link PlayerActivity}
 *
 * Don't instantiate!
 */
public final class PlayerActivityNavigator {

    private PlayerActivityNavigator() {
    }

    /**
     * Starts the {@link PlayerActivity} activity with the corresponding intent or opening the stream url with an alternative media player
     * @param channel The channel the user has clicked on
     * @param activity The current activity used for various things
     * @return The name of the site {@code Channel} is from or null if an error has occurred
     */
    public static String navigateToLiveStreamActivity(Channel channel, Activity activity) {
        String streamSite; // Web site or m3u? Watch in player, otherwise in OS media player

        // Channel has no stream url
        if (channel.getStreamUrl() == null || channel.getStreamUrl().equals(""))
            return null;

        // Has internet
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            // Getting the site name the stream is hosted on
            streamSite = channel.getSite();

            // Any site other than the browser site string opens the in-app player. A null site or
            // the browser site hands the stream URL to another app.
            if (streamSite != null && !streamSite.equals(activity.getString(R.string.site_browser))) {
                // If newIntent returns null, nothing is started, but the site name is still
                // returned.
                Intent intent = PlayerActivity.newIntent(activity, channel.getId());
                if (intent != null) {
                    // Request code 1 identifies this launch in the calling activity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 1);
                }
            } else {
                Utilities.makeToast(
                        activity.getString(R.string.toast_redirecting_to_web_site, channel.getName()),
                        activity);

                // Connect to stream with any installed player
                Uri uriUrl = Uri.parse(channel.getStreamUrl());
                // ACTION_VIEW lets the system pick an installed app that can open the URL.
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                activity.startActivity(launchBrowser);
            }
        } else {
            Utilities.makeAlert(activity.getString(R.string.alert_noconnection_message),
                    activity.getString(R.string.error),
                    activity);
            // With no connection the method returns null, the same as for a missing stream URL.
            streamSite = null;
        }

        return streamSite;
    }
}

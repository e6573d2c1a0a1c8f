package com.dradara.televizyonrehberi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.helper.NotificationHelper;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import java.util.Random;

/**
 * Receiver that shows the reminders (notifications beforehand for a TV show), using the {@see NotificationHelper} to fire the actual notifications
 * <p/>
 * This is associated with the classes: {@see NotificationHelper},
 */
public class Reminder extends BroadcastReceiver {

    public static final String PROGRAM_NAME = "programName";
    public static final String PROGRAM_START_HOUR = "programStartHour";
    public static final String PROGRAM_CHANNEL = "programChannel";

    /**
     * Reads the extras programName, programStartHour, programChannel and programChannelID. A
     * missing string extra shows up as "null" in the text, and a missing id becomes 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        String title = bundle.getString(PROGRAM_NAME);
        String text = bundle.getString(PROGRAM_START_HOUR);
        String subText = bundle.getString(PROGRAM_CHANNEL);
        int channelId = bundle.getInt("programChannelID");

        String appName = context.getResources().getString(R.string.app_name);
        Channel channel = DbHelper.getInstance(context.getApplicationContext()).findChannelByID(channelId);
        // The title is the "watch live" string when the channel exists and has a stream URL,
        // otherwise the app name.
        String notificationTitle = channel != null && !TextUtils.isEmpty(channel.getStreamUrl()) ?
                context.getResources().getString(R.string.watch_live) : appName;

        // The body reads "name: startHour, channel".
        NotificationHelper.sendNotification(notificationTitle, title + ": " + text + ", " + subText, channelId, 0, null, context);
    }

    /**
     * Generates a random, pseudo-unique id for the new notification
     * Used for differentiate each of the notifications
     * @return the integer id
     */
    public static int getRandomId() {
        // Ids are not guaranteed unique: two calls can return the same value, and values may be
        // negative.
        return new Random().nextInt();
    }
}

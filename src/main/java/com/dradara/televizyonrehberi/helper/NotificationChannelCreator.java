package com.dradara.televizyonrehberi.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dradara.televizyonrehberi.R;

/**
 * This class creates notification channel for
 * android 8 and above.
 */
public class NotificationChannelCreator {

    /**
     * Private constructor because the class only offers a static method and is never instantiated.
     */
    private NotificationChannelCreator() {
    }

    /**
     * This method creates notification channel
     * according to the specified notification id.
     *
     * @param context       Context
     * @param notificationId Notification id
     */
    public static void createNotificationChannel(Context context, NotificationChannelId notificationId) {
        // We have to create notification channel for the android 8 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // First we have to get notification channel name and
            // description.
            CharSequence name = context.getString(R.string.notification_channel_name);
            String description = context.getString(R.string.notification_channel_description);

            // We should create notification channel
            // according to the specified notification id.
            int importance = NotificationManager.IMPORTANCE_MAX;
            // The channel id is the enum's toString() value, so notifications must be built with
            // that same string to land here. Every id gets maximum importance.
            NotificationChannel channel = new NotificationChannel(notificationId.toString(), name, importance);

            channel.setDescription(description);

            // Register the channel with system.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // If the system service is unavailable, no channel is registered and the method
            // returns without error.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}

package com.dradara.televizyonrehberi.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.SplashActivity;
import com.dradara.televizyonrehberi.utils.Reminder;

/**
 * Builds and posts a notification whose tap target depends on the given type.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "programChannelID";

    /**
     * TYPE_CHANNEL opens SplashActivity with channelId as an extra under CHANNEL_ID. TYPE_APP
     * opens a store listing. Any other value opens SplashActivity without the extra.
     */
    public final static int TYPE_CHANNEL = 0;
    private final static int TYPE_APP = 1;

    /**
     * Sends notification to the device.
     * This method creates a notification and show it.
     *
     * @param title        Notification title.
     * @param body        Notification body.
     * @param channelId   Notification channel id.
     * @param type        Type of app.
     * @param packageName Application package name.
     * @param context     Activity context.
     */
    public static void sendNotification(String title, String body, int channelId, int type, String packageName, Context context) {

        Intent resultIntent;

        // Switch statement that detects type whether channel message or app message.
        switch (type) {
            case TYPE_CHANNEL:
                resultIntent = new Intent(context, SplashActivity.class);
                resultIntent.putExtra(CHANNEL_ID, channelId);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case TYPE_APP:

                try {
                    resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                } catch (ActivityNotFoundException exc) {
                    resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                }

                break;

            default:
                resultIntent = new Intent(context, SplashActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The id comes from Reminder.getRandomId(). Posting with an id that is already shown
        // replaces that notification.
        int notificationId = Reminder.getRandomId();

        // Set the pending intent that tells to opened
        // application later when user clicks the notification. Its request code is the
        // notification's id, so a later notification does not rewrite the tap of one still shown.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Always posts to the GENERAL channel, so on Android 8+ that channel must already be
        // registered through NotificationChannelCreator.
        Notification notification = new NotificationCompat.Builder(context, NotificationChannelId.GENERAL.toString())
                .setSmallIcon(R.drawable.ic_status)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setContentIntent(resultPendingIntent)
                .build();

        // Set the led color.
        notification.ledARGB = 0xff15025a;
        // Plain assignment replaces any flags the builder set, leaving only lights and
        // auto-cancel.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        // Set vibrate.
        long[] pattern = {100, 250, 100, 500};
        // Values alternate wait and vibrate in milliseconds: wait 100, vibrate 250, wait 100,
        // vibrate 500.
        notification.vibrate = pattern;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;

        // Get notification manager
        // to notify user.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notify device with the specified notification message.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }
}

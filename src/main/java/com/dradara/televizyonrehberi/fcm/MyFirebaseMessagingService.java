/*
 * Receives Firebase Cloud Messaging messages, logs the sender and the data payload, and turns
 * payloads that carry a title into a local notification. Title, message, channel id, type and
 * package name are read from the data map. They are handed, with this service as context, to
 * NotificationHelper.sendNotification. Payloads without a title are only logged.
 */
package com.dradara.televizyonrehberi.fcm;

import android.util.Log;

import com.dradara.televizyonrehberi.helper.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String TYPE = "type";
    private static final String PACKAGE_NAME = "package_name";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> messageBody = remoteMessage.getData();

        Log.d(TAG, "Message data payload: " + messageBody);

        // Only the title key is checked; a missing message or package_name just passes null on.
        if (messageBody.containsKey(TITLE)) {
            String title = messageBody.get(TITLE);
            String message = messageBody.get(MESSAGE);
            // programChannelID and type must be decimal integers; Integer.valueOf throws
            // NumberFormatException on any other value, including an absent key.
            Integer channelId = Integer.valueOf(messageBody.get("programChannelID"));
            Integer type = Integer.valueOf(messageBody.get(TYPE));
            String packageName = messageBody.get(PACKAGE_NAME);

            NotificationHelper.sendNotification(title, message, channelId, type, packageName, this);

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

}

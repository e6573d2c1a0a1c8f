package com.dradara.televizyonrehberi.helper;

import android.text.TextUtils;

/**
 * Each constant carries the string used as the Android notification channel id, returned by
 * toString().
 */
public enum NotificationChannelId {

    // Channel id definition for the notifications.
    GENERAL("General");

    private String notificationChannel;

    NotificationChannelId(String notificationChannel) {
        this.notificationChannel = notificationChannel;
    }

    // This method returns notification channel id enum
    // according to the specified name.
    public static NotificationChannelId find(String channelId) {

        // Null or empty input returns null, as does any string matching no constant. The match is
        // case-sensitive.
        if(TextUtils.isEmpty(channelId)) {
            return null;
        }
        for (NotificationChannelId id: values()) {
            if(id.toString().equals(channelId)) {
                return id;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return notificationChannel;
    }
}

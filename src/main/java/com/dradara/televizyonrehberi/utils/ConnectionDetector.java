/*
 * Gives true only when the connectivity service exists and reports an active network that is
 * connected, and false otherwise.
 */
package com.dradara.televizyonrehberi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, from the system's connectivity service.
 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // A network that is still connecting has isConnected false, so it counts as no
            // connection.
            return info != null && info.isConnected();
        }
        return false;
    }
}

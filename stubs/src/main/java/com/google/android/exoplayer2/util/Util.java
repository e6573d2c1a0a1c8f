/* Stand-in for ExoPlayer 2's Util (not served on Maven Central): the helpers the app calls. */
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private static final String LIBRARY_VERSION = "ExoPlayerLib/2.9.6";

    private Util() {
    }

    /** Returns applicationName/versionName (Linux;Android release) ExoPlayerLib/version. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        if (versionName == null) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + LIBRARY_VERSION;
    }

    /** Whether uri has no scheme or the file scheme. */
    public static boolean isLocalFileUri(Uri uri) {
        String scheme = uri.getScheme();
        return TextUtils.isEmpty(scheme) || "file".equals(scheme);
    }

    /**
     * Requests READ_EXTERNAL_STORAGE if one of the uris is a local file and the permission is not
     * granted. Returns whether it was requested.
     */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity,
            Uri... uris) {
        if (SDK_INT < 23) {
            return false;
        }
        for (Uri uri : uris) {
            if (isLocalFileUri(uri)) {
                if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(
                            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    return true;
                }
                break;
            }
        }
        return false;
    }
}

/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served on Maven Central), built
 * on the real Tasks API. Defaults come from an XML resource. fetchAndActivate() fetches a JSON
 * object of key -> value from the URL in the REMOTE_CONFIG_URL environment variable (or, when
 * that is unset, the system property of the same name) and activates it; with no URL, or when
 * the fetch fails, the task fails as on an offline device.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {

    private static final String URL_VARIABLE = "REMOTE_CONFIG_URL";
    private static final int TIMEOUT_MILLIS = 8000;
    private static final Set<String> TRUE_VALUES =
            new HashSet<>(Arrays.asList("1", "true", "t", "yes", "y", "on"));

    private static FirebaseApp instanceApp;
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile Map<String, String> activated = Collections.emptyMap();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The instance for the default FirebaseApp; a new default app gets a new instance. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseRemoteConfig(app.getApplicationContext());
            instanceApp = app;
        }
        return instance;
    }

    /** Replaces the defaults with the entries of the defaultsMap XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())
                        && key != null && value != null) {
                    values.put(key, value);
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults = values;
        return Tasks.forResult(null);
    }

    /** Accepted; the stand-in does not throttle fetches. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Fetches and activates the remote values on a background thread; completes with true. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        Thread fetcher = new Thread(() -> {
            try {
                activated = fetch();
                result.setResult(true);
            } catch (Exception e) {
                result.setException(e);
            }
        }, "FirebaseRemoteConfig:Fetch");
        fetcher.setDaemon(true);
        fetcher.start();
        return result.getTask();
    }

    /** The activated value, else the default, else "". */
    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /** Whether getString(key) is one of 1, true, t, yes, y, on (any case). */
    public boolean getBoolean(String key) {
        return TRUE_VALUES.contains(getString(key).toLowerCase(Locale.ROOT));
    }

    private static Map<String, String> fetch() throws Exception {
        String url = System.getenv(URL_VARIABLE);
        if (url == null) {
            url = System.getProperty(URL_VARIABLE);
        }
        if (url == null || url.isEmpty()) {
            throw new IOException("No network: " + URL_VARIABLE + " is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("Response code " + responseCode + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}

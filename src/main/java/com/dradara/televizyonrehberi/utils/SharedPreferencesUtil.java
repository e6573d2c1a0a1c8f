/*
 * Reads and writes the app's small persisted settings in one private preferences file: the last
 * interstitial time, favorite channel ids, recent search ids, an alert flag and a data version
 * string. Favorites and search history are each stored as a JSON array of id strings under their
 * own key. Every list method reads the whole array, changes it in memory and writes it back with
 * apply, so each write replaces the stored list whole. The list methods parse ids with
 * Integer.parseInt and catch only JSONException.
 */
package com.dradara.televizyonrehberi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesUtil {

    /**
     * Every accessor goes through this method, so all keys share the "TVRehberiSP" file.
     */
    public static SharedPreferences getSharedPreferences(Activity activity) {
        return activity.getSharedPreferences("TVRehberiSP", Context.MODE_PRIVATE);
    }

    public static long getLastInterstitial(Activity activity) {
        // Returns -1 when nothing was saved, so the first interval check in InterstitialUtil sees
        // a very large gap.
        return getSharedPreferences(activity)
                .getLong("lastInterstitial", -1);
    }

    public static void setLastInterstitial(Activity activity) {
        SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
        // Stores the current time rather than a value passed in, so calling this marks the moment
        // of showing.
        editor.putLong("lastInterstitial", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Keeps favorites sorted ascending by inserting the id before the first larger one. For
     * example, stored [3, 7] with id 5 becomes [3, 5, 7], and with id 9 becomes [3, 7, 9]. Adding
     * an id already present inserts a second copy after the existing one.
     */
    public static void addChannelToFavorites(Activity activity, int id) {
        try {
            SharedPreferences prefs = getSharedPreferences(activity);
            SharedPreferences.Editor editor = prefs.edit();
            JSONArray jsonArray;
            List<String> listdata = new ArrayList<String>();

            String channels = prefs.getString("favoriteChannels", null);
            if (channels != null) {

                // A missing key leaves the list empty, so the first favorite is written as a
                // one-element array.
                jsonArray = new JSONArray(prefs.getString("favoriteChannels", null));

                for (int i = 0; i < jsonArray.length(); i++) {
                    listdata.add(jsonArray.get(i).toString());
                }
            }
            boolean inserted = false;
            if (listdata.size() > 0) {

                for (int i = 0; i < listdata.size(); i++) {
                    if (id < Integer.parseInt(listdata.get(i))) {
                        listdata.add(i, String.valueOf(id));
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    listdata.add(String.valueOf(id));
                }
            } else {
                listdata.add( String.valueOf(id));
            }

            JSONArray jArray = new JSONArray(listdata);
            editor.putString("favoriteChannels", jArray.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every copy of the id; an id not in the list leaves it unchanged, but the array is
     * still rewritten.
     */
    public static void removeChannelToFavorites(Activity activity, int id) {
        try {
            SharedPreferences prefs = getSharedPreferences(activity);
            SharedPreferences.Editor editor = prefs.edit();
            JSONArray jsonArray;
            List<String> listdata = new ArrayList<String>();

            String channels = prefs.getString("favoriteChannels", null);
            if (channels != null) {
                jsonArray = new JSONArray(prefs.getString("favoriteChannels", null));

                for (int i = 0; i < jsonArray.length(); i++) {
                    listdata.add(jsonArray.get(i).toString());
                }
            }

            for (int j = 0; j < listdata.size(); j++) {
                if (id == Integer.parseInt(listdata.get(j))) {
                    // j steps back, so the entry moved into this place is checked too.
                    listdata.remove(j--);
                }

            }

            JSONArray jArray = new JSONArray(listdata);
            editor.putString("favoriteChannels", jArray.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole list without stopping at the first match; a malformed stored array gives
     * false after printing the stack trace.
     */
    public static boolean isChannelInFavorites(Activity activity, int channelID) {
        boolean isAdded = false;
        try {
            SharedPreferences prefs = getSharedPreferences(activity);
            JSONArray jsonArray;
            List<String> listdata = new ArrayList<String>();

            String channels = prefs.getString("favoriteChannels", null);
            if (channels != null) {
                jsonArray = new JSONArray(prefs.getString("favoriteChannels", null));

                for (int i = 0; i < jsonArray.length(); i++) {
                    listdata.add(jsonArray.get(i).toString());
                }
            }

            for (String channelId : listdata) {
                if (channelID == Integer.parseInt(channelId)) {
                    isAdded = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isAdded;
    }

    /**
     * Returns the ids as strings in stored ascending order, and an empty list when nothing is
     * stored or the array fails to parse.
     */
    public static List<String> getFavoriteChannels(Activity activity) {

        List<String> listdata = new ArrayList<String>();
        try {
            SharedPreferences prefs = getSharedPreferences(activity);
            JSONArray jsonArray;


            String channels = prefs.getString("favoriteChannels", null);
            if (channels != null) {

                jsonArray = new JSONArray(prefs.getString("favoriteChannels", null));

                for (int i = 0; i < jsonArray.length(); i++) {
                    listdata.add(jsonArray.get(i).toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listdata;
    }

    /**
     * Keeps the ten most recent ids, newest first: an id already present is moved to the front,
     * and a new one is pushed at the front. For example, [4, 9, 2] with id 9 becomes [9, 4, 2].
     */
    public static void setSearchHistory(Activity activity, int id) {
        try {
            SharedPreferences prefs = getSharedPreferences(activity);
            SharedPreferences.Editor editor = prefs.edit();
            JSONArray jsonArray;
            List<String> listdata = new ArrayList<String>();

            String channels = prefs.getString("searchHistory", null);
            if (channels != null) {

                jsonArray = new JSONArray(prefs.getString("searchHistory", null));

                for (int i = 0; i < jsonArray.length(); i++) {
                    listdata.add(jsonArray.get(i).toString());
                }
            }
            boolean listContains = false;
            if (listdata.size() > 0) {
                for (int i = 0; i < listdata.size(); i++) {
                    if (id == Integer.parseInt(listdata.get(i))) {
                        listContains = true;
                        listdata.remove(i);
                        listdata.add(0, String.valueOf(id));
                        break;
                    }
                }
            }

            if (!listContains) {
                listdata.add(0, String.valueOf(id));
            }

            // When ten were stored and a new id is added, the list holds eleven and index 10, the
            // oldest entry, is removed.
            if (listdata.size() > 10) {

                for (int i = 10; i < listdata.size(); i++) {
                    listdata.remove(i);
                }
            }

            JSONArray jArray = new JSONArray(listdata);
            editor.putString("searchHistory", jArray.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves each stored id through DbHelper.findChannelByID and keeps the history order.
     * Returns null only when the stored array fails to parse, and an empty list when nothing is
     * stored.
     */
    public static List<Channel> getSearchHistory(Activity activity) {
        try {
            SharedPreferences prefs = getSharedPreferences(activity);
            JSONArray jsonArray;
            List<String> channelIds = new ArrayList<String>();

            String channels = prefs.getString("searchHistory", null);
            if (channels != null) {

                jsonArray = new JSONArray(prefs.getString("searchHistory", null));

                for (int i = 0; i < jsonArray.length(); i++) {
                    channelIds.add(jsonArray.get(i).toString());
                }
            }

            List<Channel> listdata = new ArrayList<>();
            for (int j = 0; j < channelIds.size(); j++) {
                listdata.add(DbHelper.getInstance(activity.getApplicationContext()).findChannelByID(Integer.parseInt(channelIds.get(j))));

            }
            return listdata;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setAbroadRestrictionAlertShown(Activity activity) {
        SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
        // Nothing in this class clears the flag, so isAbroadRestrictionAlertShown returns true
        // from then on.
        editor.putBoolean("isAbroadRestrictionAlertShown", true);
        editor.apply();
    }

    public static boolean isAbroadRestrictionAlertShown(Activity activity) {
        return getSharedPreferences(activity).getBoolean("isAbroadRestrictionAlertShown", false);
    }

    public static void setDataVersion(Activity activity, String version) {
        SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
        editor.putString("dataVersion", version);
        editor.apply();
    }

    public static String getDataVersion(Activity activity) {
        return getSharedPreferences(activity).getString("dataVersion", "");
    }
}

/*
 * Static helpers for showing dialogs and toasts, resolving a channel's emblem drawable, finding
 * the program on air now, pulling an m3u8 address out of HTML and checking the device's country.
 * Channel data comes from the shared DbHelper instance. The time checks parse program times with
 * Singleton's cached format and compare them with the current time in the zone DateUtil gives for
 * Turkey. The selector emblem IDs returned here fill Singleton's image lists.
 */
package com.dradara.televizyonrehberi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Uygulamada çok kullanýlan metotlarý statik olarak bulunduran sýnýf.
 *
 */

public class Utilities {

    /**
     * Shows a dialog that cannot be cancelled by back or an outside tap. The OK button has no
     * listener, so pressing it only dismisses the dialog.
     */
    public static void makeAlert(String message, String title, Context mContext) {
        new AlertDialog.Builder(mContext)
                // Set Icon
                .setIcon(android.R.drawable.ic_dialog_alert)
                        // Set Title
                .setTitle(title)
                        // Set Message
                .setMessage(message)
                        // Positive button
                .setPositiveButton(mContext.getResources().getString(R.string.ok), null)
                .setCancelable(false)
                        // Show Alert
                .show();
    }

    public static void makeToast(String message, Context mContext) {
        Toast t = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        // Centres the toast vertically instead of using the default bottom position.
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.show();
    }

    public static int getChannelAmblemSelectorByID(int id, Context mContext) {
        int resId;


        DbHelper dbHelper = DbHelper.getInstance(mContext.getApplicationContext());
        Channel channel = dbHelper.findChannelByID(id);

        String channelName = channel.getName();
        // These four channels are matched by display name against string resources and get fixed
        // drawables before any name-based lookup.
        if (channelName.equals(mContext.getString(R.string.kanald)))
            return R.drawable.kanald_bok;
        else if (channelName.equals(mContext.getString(R.string.cnnturk)))
            return R.drawable.cnnturk_bok;
        else if (channelName.equals(mContext.getString(R.string.tv2)))
            return R.drawable.tv2_bok;
        else if (channelName.equals(mContext.getString(R.string.dmax)))
            return R.drawable.dmax_bok;

        // Builds a resource name from the channel's drawable field; for example, "abc" looks up
        // drawable "abc_selector". getIdentifier returns 0 when no such resource exists.
        resId = mContext.getResources().getIdentifier(channel.getDrawable() + "_selector", "drawable", mContext.getPackageName());
        if (resId == 0) {
            // fall back to a default icon if no selector drawable is found
            resId = R.drawable.splash_television;
        }
        return resId;
    }



    public static int getChannelAmblemByID(int id, boolean selected, Context mContext) {
        int resId = 0;
        DbHelper dbHelper = DbHelper.getInstance(mContext.getApplicationContext());
        Channel channel = dbHelper.findChannelByID(id);

        String channelName = channel.getName();
        if (selected) {
            // The suffix picks the variant: "_small" when selected and "_n" otherwise, so "abc"
            // becomes "abc_small" or "abc_n".
            resId = mContext.getResources().getIdentifier(channel.getDrawable() + "_small", "drawable", mContext.getPackageName());
        } else {
            resId = mContext.getResources().getIdentifier(channel.getDrawable() + "_n", "drawable", mContext.getPackageName());
        }
        if (resId == 0) {
            resId = R.drawable.amblem_default_small;
        }

        // These name checks run after the lookup, so the four fixed drawables win over any found
        // resource whether or not the emblem is selected.
        if (channelName.equals(mContext.getString(R.string.kanald)))
            return R.drawable.kanald_bok;
        else if (channelName.equals(mContext.getString(R.string.cnnturk)))
            return R.drawable.cnnturk_bok;
        else if (channelName.equals(mContext.getString(R.string.tv2)))
            return R.drawable.tv2_bok;
        else if (channelName.equals(mContext.getString(R.string.dmax)))
            return R.drawable.dmax_bok;


        return resId;
    }

    /**
     * Walks the channel's programs in list order. It returns the first one whose start is before
     * now and whose end is after now. If it first meets a program that has not started yet, it
     * returns a placeholder Program named "-" for the channel; it does the same when a time fails
     * to parse. If every program has passed, it returns null.
     */
    public static Program getCurrentProgramByChannelId(int channelId, Context mContext) {

        List<Program> programList;
        DbHelper dbHelper = DbHelper.getInstance(mContext.getApplicationContext());
        Channel channel = dbHelper.findChannelByID(channelId);
        programList = dbHelper.findProgramsByChannel(channel, mContext);

        for (Program program : programList) {

            try {

                // to get system time
                DateTime now = new DateTime(DateTimeZone.forID(DateUtil.getTurkishGMT()));
                // to format starting date and assign
                Date startDate = Singleton.getDateFormatWithTime(mContext).parse(DateUtil.programStartDateInTurkey(program, mContext));
                Date endDate = Singleton.getDateFormatWithTime(mContext).parse(DateUtil.programEndDateInTurkey(program, mContext));
                DateTime startingDate = new DateTime(startDate, DateTimeZone.forID(DateUtil.getTurkishGMT()));
                DateTime endingDate = new DateTime(endDate, DateTimeZone.forID(DateUtil.getTurkishGMT()));

                // Both bounds are exclusive: when now equals a start time, neither branch fires
                // and the scan moves on to the next program.
                if (now.isAfter(startingDate) && now.isBefore(endingDate)) {
                    return program;
                } else if (now.isBefore(startingDate)) {
                    // Reached when now falls before this program's start, for example in a gap
                    // between two programs or before the first one.
                    return new Program("-", null, null, null, null, null, null, null, null,
                            dbHelper.findChannelByID(channelId), null);
                }

            } catch (ParseException e) {
                e.printStackTrace();
                return new Program("-", null, null, null, null, null, null, null, null,
                        dbHelper.findChannelByID(channelId), null);
            }
        }
        return null;
    }

    /**
     * Returns the index of the program on air, for example 2 when the third program spans now. It
     * returns 0 when it meets a program that has not started yet, when no program spans now, or
     * after a parse failure stops the loop.
     */
    public static int getCurrentProgramPosition(List<Program> programList, Context mContext) {
        for (int i = 0; i < programList.size(); i++) {

            Program program = programList.get(i);
            try {

                // to get system time
                DateTime now = new DateTime(DateTimeZone.forID(DateUtil.getTurkishGMT()));
                // to format starting date and assign
                Date startDate = Singleton.getDateFormatWithTime(mContext).parse(DateUtil.programStartDateInTurkey(program, mContext));
                Date endDate = Singleton.getDateFormatWithTime(mContext).parse(DateUtil.programEndDateInTurkey(program, mContext));
                DateTime startingDate = new DateTime(startDate, DateTimeZone.forID(DateUtil.getTurkishGMT()));
                DateTime endingDate = new DateTime(endDate, DateTimeZone.forID(DateUtil.getTurkishGMT()));

                if (now.isAfter(startingDate) && now.isBefore(endingDate)) {
                    return i;
                } else if (now.isBefore(startingDate)) {

                    return 0;
                }


            } catch (ParseException e) {
                e.printStackTrace();
                break;
            }
        }
        return 0;
    }


    /**
     * converts hour such as "23", "13", "01" or "08" to int like 23, 13, 1, 8
     */
    public static int formatHourForInt(String hour) {
        if (hour.charAt(0) == '0')
            return Integer.parseInt(String.valueOf(hour.charAt(1)));
        else
            return Integer.parseInt(hour);

    }

    //Global m3u8 url finder.
    public static String globalM3U8Finder(String html) {
        String m3u8Url = "";
        try {
            // Only the text around the first ".m3u8" is used, since only parts[0] and parts[1] are
            // read. For example, src='/a/b.m3u8?t=1' splits into "src='/a/b" and "?t=1'".
            String[] parts = html.split("\\.m3u8");
            int afterLength = parts[1].length();

            int urlEnd = 0, urlStart = 0;

            // Scans forward to the first quote after ".m3u8"; in the example, the quote at index 4
            // keeps "?t=1".
            for (int i = 0; i < afterLength; i++) {
                char c = parts[1].charAt(i);
                if (c == '\'' || c == '"') {
                    // With no closing quote, urlEnd stays 0 and everything after ".m3u8" is dropped.
                    urlEnd = i;
                    break;
                }
            }

            int beforeLength = parts[0].length();

            // Scans backward to the nearest quote before ".m3u8"; in the example, the quote at
            // index 4 makes urlStart 5, which keeps "/a/b".
            for (int i = beforeLength - 1; i >= 0; i--) {
                char c = parts[0].charAt(i);
                if (c == '\'' || c == '"') {
                    // With no opening quote, urlStart stays 0 and the whole prefix is kept.
                    urlStart = i + 1;
                    break;
                }
            }

            // Joins the two pieces around the extension; the example gives /a/b.m3u8?t=1.
            m3u8Url = parts[0].substring(urlStart, beforeLength) + ".m3u8" + parts[1].substring(0, urlEnd);


        } catch (IndexOutOfBoundsException e) {
            // Also taken when nothing follows ".m3u8", so the split has no second part.
            e.printStackTrace();
            return "";
        }
        return m3u8Url;
    }

    /**
     * Returns true when the country of the device's primary locale is anything other than "TR",
     * including an empty country.
     */
    public static boolean isUserAbroad(Context mContext) {

        String country;

        // From API 24 the configuration holds a list of locales, and its first entry is used;
        // older versions expose a single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            country =mContext.getResources().getConfiguration().getLocales().get(0).getCountry().toUpperCase();
        }else {
            country =mContext.getResources().getConfiguration().locale.getCountry().toUpperCase();
        }

        if(!"TR".equals(country.toUpperCase())){
            return  true;
        }

        return  false;
    }
}

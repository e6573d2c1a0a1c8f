/*
 * Builds the channel-name and channel-image lists that screens show, from the database: all
 * channels, one category, or the favourites stored in shared preferences. It also caches two date
 * formats that are shared across the app. The name and image methods pick channels the same way,
 * so for the same arguments their lists line up index by index. Each date format is created on
 * first request and then kept in a static field.
 */
package com.dradara.televizyonrehberi.utils;

import android.app.Activity;
import android.content.Context;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.ScreenSlideChannelsActivity;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Singleton {
    /**
     * Created lazily by getGeneralDateFormat and reused for every later call, whatever Context is
     * passed then.
     */
    private static SimpleDateFormat generalDateFormat = null;
    private static SimpleDateFormat dateFormatWithTime = null;




    /**
     * Returns the names of all channels, or of the favourites in their stored order when
     * favourites are chosen. If favourites are chosen but none are stored, it shows a toast, turns
     * favourites off on the activity and falls back to all channels. That cast requires mActivity
     * to be a ScreenSlideChannelsActivity.
     */
    public static List<String> getListChannelName(boolean isFavoritesChosen, Activity mActivity) {
        DbHelper dbHelper = DbHelper.getInstance(mActivity.getApplicationContext());
        List<Channel> channelList = dbHelper.findAllChannels();
        if (isFavoritesChosen) {
            List<String> favoriteChannelList = SharedPreferencesUtil.getFavoriteChannels(mActivity);
            if (favoriteChannelList.size()==0){
                Utilities.makeToast(mActivity.getResources().getString(R.string.toast_favorite_empty),mActivity);
                ((ScreenSlideChannelsActivity)mActivity).setIsFavoritesEnabled(false);
            }else {

                channelList = new ArrayList<>();
                for (int i = 0; i < favoriteChannelList.size(); i++) {
                    // Favourite IDs are stored as strings, so each one is parsed back to an int;
                    // for example, a stored "7" looks up channel 7.
                    channelList.add(dbHelper.findChannelByID(Integer.parseInt(favoriteChannelList.get(i))));
                }
            }
        }

        return initializeListChannelName(channelList);
    }

    public static List<String> getListChannelNameByCategory(Activity mActivity,int category){

        DbHelper dbHelper = DbHelper.getInstance(mActivity.getApplicationContext());
        List<Channel> channelList = dbHelper.findChannelsByCategory(category);
        return initializeListChannelName(channelList);
    }

    private static List<String> initializeListChannelName(List<Channel> channelList){
        List<String>  channelNames = new ArrayList<>();
        for (Channel channel : channelList) {
            channelNames.add(channel.getName());
        }
        return channelNames;
    }
    /**
     * Chooses channels exactly as getListChannelName does, including the fallback to all channels
     * when no favourites are stored. It skips the toast and the flag change, so the image list
     * stays aligned with the name list.
     */
    public static List<Integer> getListChannelImage(boolean isFavoritesChosen, Activity mActivity) {
        DbHelper dbHelper = DbHelper.getInstance(mActivity.getApplicationContext());
        List<Channel> channelList = dbHelper.findAllChannels();
        if (isFavoritesChosen) {
            List<String> favoriteChannelList = SharedPreferencesUtil.getFavoriteChannels(mActivity);
            if (favoriteChannelList.size()!=0){
                channelList = new ArrayList<>();
                for (int i = 0; i < favoriteChannelList.size(); i++) {
                    channelList.add(dbHelper.findChannelByID(Integer.parseInt(favoriteChannelList.get(i))));
                }
            }

        }

        return initializeListChannelImage(channelList,mActivity);
    }

    public static List<Integer> getListChannelImageByCategory(Activity mActivity,int category){
        DbHelper dbHelper = DbHelper.getInstance(mActivity.getApplicationContext());
        List<Channel> channelList = dbHelper.findChannelsByCategory(category);
        return initializeListChannelImage(channelList,mActivity);
    }

    private static List<Integer> initializeListChannelImage(List<Channel> channelList,Context mContext){

        List<Integer>  channelImages = new ArrayList<>();

        for (Channel channel : channelList) {
            // Each image ID costs a second database lookup by channel ID inside
            // getChannelAmblemSelectorByID.
            channelImages.add(Utilities.getChannelAmblemSelectorByID(channel.getId(), mContext));

        }
        return channelImages;
    }

    public static SimpleDateFormat getGeneralDateFormat(Context mContext) {
        // The pattern comes from the db_date_format string resource and uses the Turkish locale;
        // whichever Context arrives first fixes it.
        if (generalDateFormat == null)
            generalDateFormat = new SimpleDateFormat(mContext.getResources().getString(R.string.db_date_format), new Locale("tr"));
        return generalDateFormat;
    }

    public static SimpleDateFormat getDateFormatWithTime(Context mContext) {
        // The same base pattern is followed by a time and an ISO offset such as +03:00; Utilities
        // parses program start and end strings with this format.
        if (dateFormatWithTime == null)
            dateFormatWithTime = new SimpleDateFormat(mContext.getResources().getString(R.string.db_date_format) + " HH:mm:ssXXX", new Locale("tr"));
        return dateFormatWithTime;
    }




}

/*
 * Downloads program schedules for a list of channels off the main thread and stores them in the
 * local database as each channel finishes. doInBackground first loads the guide URL list and drops
 * the channels the database says need no parsing. It then fetches and parses one guide page per
 * remaining channel and hands each non-empty result to publishProgress. onProgressUpdate saves
 * each batch on the UI thread and refreshes the pager page at index 1 at most once per two
 * seconds. onPostExecute does one last refresh, so batches skipped by that throttle still show.
 */
package com.dradara.televizyonrehberi.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dradara.televizyonrehberi.MyApplication;
import com.dradara.televizyonrehberi.ScreenSlideChannelsActivity;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.fragment.ScreenSlideChannelsPageFragment;
import com.dradara.televizyonrehberi.parser.GuideUrlListParser;
import com.dradara.televizyonrehberi.parser.ProgramListParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchPrograms extends AsyncTask<List<Channel>, List<Program>, Void> {

    private Context context;
    /**
     * Time of the last throttled refresh; because it starts at construction, the first refresh
     * waits at least two seconds after the task was created.
     */
    private long updateTime;
public FetchPrograms(Context context) {
    this.context = context;
    this.updateTime = System.currentTimeMillis();
}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("FetchPrograms","Fetching programs has begun");
    }

    @Override
    protected Void doInBackground(List<Channel> ... channels) {
        try {

          GuideUrlListParser guideUrlListParser;

          guideUrlListParser = GuideUrlListParser.newInstance(context);
                if (guideUrlListParser != null) {
                    List<String> guideUrls = guideUrlListParser.getGuideUrls();
                    // The list is kept in a static field on MyApplication, so other code can read
                    // it after this run.
                    MyApplication.guideUrls = guideUrls;


                    List<Channel> guidingChannels = channels[0];
                    DbHelper dbHelper = DbHelper.getInstance(context);
                    // Removes entries from the caller's own list, so after the task runs that list
                    // holds only the channels that were due for parsing.
                    for (Iterator<Channel> iter = guidingChannels.iterator(); iter.hasNext(); ) {
                        Channel channel = iter.next();
                        if (!dbHelper.isThereANeedOfParse(channel.getId(), context))
                            iter.remove();
                    }

                    for (int i = 0; i < guidingChannels.size(); i++) {
                        // With no guide URLs every channel is skipped, though the loop still runs
                        // over them.
                        if (guideUrls != null && guideUrls.size() > 0) {
                            String urlStr = guidingChannels.get(i).getGuideUrl();

                            String checkedUrl = GuideUrlListParser.findGuideUrl(context, guideUrls, urlStr);
                            // An empty result from findGuideUrl means no usable URL matched, so
                            // that channel is skipped without a request.
                            if (!TextUtils.isEmpty(checkedUrl)) {
                                Document doc = Jsoup.connect(checkedUrl).get();

                                List<Program> pList = new ProgramListParser(doc, guidingChannels.get(i).getId(), context).getProgramList();
                                if (pList.size() > 0) {
                                    Log.d("FetchPrograms", pList.size() + " programs fetched for " + guidingChannels.get(i).getId());
                                    publishProgress(pList);
                                }
                            }
                        }
                    }
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (context instanceof ScreenSlideChannelsActivity) {
            ScreenSlideChannelsActivity act = (ScreenSlideChannelsActivity) context;
            ScreenSlideChannelsActivity.ScreenSlidePagerAdapter adapter = (ScreenSlideChannelsActivity.ScreenSlidePagerAdapter) act.getmPagerAdapter();
            ScreenSlideChannelsPageFragment fragment = (ScreenSlideChannelsPageFragment) adapter.getRegisteredFragment(1);
            if (fragment != null) {
                fragment.refreshCurrentPrograms(context);
            }
        }
        Log.d("FetchPrograms","Fetching programs has completed!");
    }

    @Override
    protected void onProgressUpdate(List<Program> ... programs) {
        super.onProgressUpdate(programs);
        List<Program> pList = programs[0];
        DbHelper db = DbHelper.getInstance(context);
        db.savePrograms(pList, context);

        // Every batch is saved, but the visible list refreshes only when more than 2000 ms have
        // passed. For example, batches at 2.5 s and 3 s after construction trigger one refresh, at
        // 2.5 s.
        if (System.currentTimeMillis() - updateTime > 2000) {
            updateTime = System.currentTimeMillis();
            if (context instanceof ScreenSlideChannelsActivity) {
                Log.d("FetchPrograms","Updating current programs list");
                ScreenSlideChannelsActivity act = (ScreenSlideChannelsActivity) context;
                ScreenSlideChannelsActivity.ScreenSlidePagerAdapter adapter = (ScreenSlideChannelsActivity.ScreenSlidePagerAdapter) act.getmPagerAdapter();
                ScreenSlideChannelsPageFragment fragment = (ScreenSlideChannelsPageFragment) adapter.getRegisteredFragment(1);
                if (fragment != null) {
                    fragment.refreshCurrentPrograms(context);
                }
            }
        }

    }

}

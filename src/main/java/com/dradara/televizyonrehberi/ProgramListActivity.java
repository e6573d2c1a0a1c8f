/*
 * Shows one channel's program schedule. The list comes from the local database, or, when DbHelper
 * says a parse is needed, from a background task that fetches the page at the intent's "link"
 * extra with Jsoup, parses it, saves it and shows the saved list. onCreate reads the "channelID"
 * extra and loads the shared channel field, which the click handlers, onResume, the fetch task and
 * the favorite code all read, so setAllViews must run first. onPause stores the list's scroll
 * state so the next fill restores it. When a fetch yields nothing, the task shows an error dialog
 * or opens the live stream instead.
 */
package com.dradara.televizyonrehberi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.lazyadapter.LazyAdapter;
import com.dradara.televizyonrehberi.parser.ProgramListParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.ConnectionDetector;
import com.dradara.televizyonrehberi.utils.InterstitialUtil;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.PlayerActivityNavigator;
import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;
import com.dradara.televizyonrehberi.utils.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ProgramListActivity extends Activity {

    /**
     * Progress dialog of the running fetch. onResume checks it so a second fetch is not started,
     * and onPostExecute and onDestroy dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Scroll state captured in onPause. It is never cleared, so once set, every later fill
     * restores it instead of jumping to the current program.
     */
    private Parcelable listViewState;
    /**
     * Created when navigation to the live stream returns non-null; onActivityResult shows it,
     * creating one first if none exists.
     */
    private InterstitialUtil interstitialUtil;
    /**
     * Loaded once in setAllViews from the database by the "channelID" extra and shared by every
     * handler below.
     */
    private Channel channel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program_list);

        setAllViews();


        // The banner is created and requested only when preventBots returns false; otherwise the
        // adView container stays empty.
        if (!LogicForStreamObject.INSTANCE.preventBots()) {
            // Add a banner AdView to its container and load a request.
            RelativeLayout layout = findViewById(R.id.adView);

            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            layout.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }

    private void setAllViews() {
        // getInt returns 0 when the "channelID" key is absent, while imbFavoriteClick falls back
        // to -1 for the same extra.
        int channelID = getIntent().getExtras().getInt("channelID");
        channel = DbHelper.getInstance(getApplicationContext()).findChannelByID(channelID);

        ImageView imgAmblem = findViewById(R.id.imgProgramListAmblem);
        imgAmblem.setImageResource(Utilities.getChannelAmblemByID(channelID, true, this));
        imgAmblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the emblem does the same as the live button, and it stays active even
                // when the button is hidden below.
                if (PlayerActivityNavigator.navigateToLiveStreamActivity(channel, ProgramListActivity.this) != null) {
                    interstitialUtil = new InterstitialUtil(ProgramListActivity.this);
                }
            }
        });

        ImageButton imbFavorite = findViewById(R.id.imbFavorite);
        // Initial star state mirrors the favorites stored in SharedPreferences; imbFavoriteClick
        // and onActivityResult keep it in sync later.
        if (SharedPreferencesUtil.isChannelInFavorites(this, channelID)) {
            imbFavorite.setImageResource(R.drawable.star_golden);
        } else {
            imbFavorite.setImageResource(R.drawable.star);
        }

        FloatingActionButton fabWatchLive = findViewById(R.id.fabWatchLive);
        fabWatchLive.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C00000")));
        fabWatchLive.setRippleColor(Color.parseColor("#5C0000"));
        fabWatchLive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PlayerActivityNavigator.navigateToLiveStreamActivity(channel, ProgramListActivity.this) != null) {
                    interstitialUtil = new InterstitialUtil(ProgramListActivity.this);
                }
            }
        });
        // The live button is hidden when the channel has no stream URL or Utilities.isUserAbroad
        // returns true.
        String streamUrl = channel.getStreamUrl();
        if (streamUrl == null || streamUrl.equals("") || Utilities.isUserAbroad(this)) {
            fabWatchLive.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new LazyAdapter on each call, so the list is rebuilt on every resume. The click
     * listener indexes programList by the clicked position, so the adapter and listener must share
     * the same list.
     */
    private void fillLvProgramList(final List<Program> programList) {
        ListView programsListView = findViewById(android.R.id.list);
        programsListView.setAdapter(new LazyAdapter(this, programList, false));

        if (listViewState != null) {
            // A saved state wins over the current-program jump. For example, after returning from
            // ProgramDetailActivity the user sees the same scroll position rather than the program
            // now airing.
            programsListView.onRestoreInstanceState(listViewState);
        } else {
            int currentProgramPos = Utilities.getCurrentProgramPosition(programList, this);
            programsListView.setSelection(currentProgramPos);
        }

        programsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProgramListActivity.this, ProgramDetailActivity.class);
                // The chosen Program travels as an intent extra, so ProgramDetailActivity receives
                // its own instance rather than this list's object.
                intent.putExtra("programSelected", programList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch still running from an earlier resume keeps its dialog and fills the list itself.
        if (pd != null && pd.isShowing()) {
            return;
        }
        // The "link" extra is read on every resume but used only when a parse is needed.
        String link = getIntent().getExtras().getString("link");

        DbHelper db = DbHelper.getInstance(getApplicationContext());

        // check if parse is necessary
        if (db.isThereANeedOfParse(channel.getId(), this)) {
            HTMLParse htmlParse = new HTMLParse();
            // Runs on the thread pool executor rather than the default serial one. The arguments
            // are the link and the channel id as a boxed Integer, which doInBackground casts back
            // in that order.
            htmlParse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link, channel.getId());
        } else {
            // get programs from DB
            Channel channelFromDB = db.findChannelByID(channel.getId());
            List<Program> programs = db.findProgramsByChannel(channelFromDB, this);
            fillLvProgramList(programs);
        }
    }

    @Override
    protected void onPause() {
        ListView lvForSave = findViewById(android.R.id.list);
        // Saved before super.onPause so the next fillLvProgramList, run from onResume, can restore
        // it.
        listViewState = lvForSave.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Fetches and parses the schedule off the main thread, then either saves and shows it or
     * handles an empty result on the main thread.
     */
    private class HTMLParse extends AsyncTask<Object, Void, List<Program>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProgramListActivity.this);
            pd.setTitle(getResources().getString(R.string.progress_programlist_title));
            pd.setMessage(getResources().getString(R.string.progress_programlist_message));
            pd.show();
            // Not cancelable, so the user cannot dismiss the dialog and must wait for
            // onPostExecute.
            pd.setCancelable(false);
        }

        @Override
        protected List<Program> doInBackground(Object... objects) {
            // Starts empty, so an empty link or an IOException both return size 0, which
            // onPostExecute handles as "no programs".
            List<Program> programList = new ArrayList<>();
            try {
                String link = (String) objects[0];
                if (!TextUtils.isEmpty(link)) {

                    int id = (Integer) objects[1];

                    // Network access happens here on the worker thread; Jsoup throws IOException
                    // on connection or HTTP failure, which is caught below.
                    Document doc = Jsoup.connect(link).get();
                    ProgramListParser plp = new ProgramListParser(doc, id, ProgramListActivity.this);
                    programList = plp.getProgramList();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return programList;
        }

        @Override
        protected void onPostExecute(List<Program> programs) {
            super.onPostExecute(programs);
            // Returns before dismissing when finishing; onDestroy then dismisses the dialog.
            if (ProgramListActivity.this.isFinishing()) {
                // activity is finishing, nothing to do.
                return;
            }

            dismissProgressDialog();
            if (programs.size() > 0) {
                DbHelper db = DbHelper.getInstance(getApplicationContext());
                // The list is filled from what savePrograms returns, not from the raw parse
                // result.
                List<Program> savedPrograms = db.savePrograms(programs, ProgramListActivity.this);
                Log.d("ProgramListActivity", savedPrograms.size() + " programs saved!");

                fillLvProgramList(savedPrograms);
            } else {
                // Empty result is resolved in order. No connectivity shows an alert whose OK
                // closes the activity. A connection but no stream URL shows a no-program-list
                // alert. Otherwise the live stream opens.
                ConnectionDetector cd = new ConnectionDetector(ProgramListActivity.this);
                if (!cd.isConnectingToInternet()) {
                    String alertMessage = getResources().getString(R.string.alert_noconnection_message);
                    new AlertDialog.Builder(ProgramListActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.error))
                            .setMessage(alertMessage)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                } else if (channel.getStreamUrl() == null || channel.getStreamUrl().equals("")) {
                    String alertMessage = getResources().getString(R.string.alert_noprogramlist_message);
                    new AlertDialog.Builder(ProgramListActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.error))
                            .setMessage(alertMessage)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // open live stream
                    if (PlayerActivityNavigator.navigateToLiveStreamActivity(channel, ProgramListActivity.this) != null) {
                        interstitialUtil = new InterstitialUtil(ProgramListActivity.this);
                    }
                    // Finishes whether or not navigation returned non-null, so an empty schedule
                    // never leaves an empty list on screen.
                    finish();
                }
            }
        }
    }

    /**
     * Guards both null and an already hidden dialog, so it is safe to call from both onPostExecute
     * and onDestroy.
     */
    private void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 1 shows the interstitial, creating the helper if no
        // navigation has created one yet.
        if (requestCode == 1 && resultCode == 1) {
            if (interstitialUtil == null) {
                interstitialUtil = new InterstitialUtil(this);
            }
            interstitialUtil.showInterstitial();
        }

        // Refreshed after every result, whatever its codes, so the star matches the stored
        // favorites when this activity comes back.
        ImageButton imbFavorite = findViewById(R.id.imbFavorite);
        if (SharedPreferencesUtil.isChannelInFavorites(this, channel.getId())) {
            imbFavorite.setImageResource(R.drawable.star_golden);
        } else {
            imbFavorite.setImageResource(R.drawable.star);
        }
    }

    /**
     * Toggles the channel's favorite membership in SharedPreferences, swaps the star on the
     * clicked view and shows a toast naming the channel. The view is cast to ImageButton, so it
     * must only be attached to one.
     */
    public void imbFavoriteClick(View view) {
        int channelID = getIntent().getIntExtra("channelID", -1);
        if (SharedPreferencesUtil.isChannelInFavorites(this, channelID)) {
            SharedPreferencesUtil.removeChannelToFavorites(this, channelID);

            ImageButton imbFavorite = (ImageButton) view;
            imbFavorite.setImageResource(R.drawable.star);

            Utilities.makeToast(getResources().getString(R.string.toast_favorite_removed, channel.getName()), this);
        } else {
            SharedPreferencesUtil.addChannelToFavorites(this, channelID);

            ImageButton imbFavorite = (ImageButton) view;
            imbFavorite.setImageResource(R.drawable.star_golden);

            Utilities.makeToast(getResources().getString(R.string.toast_favorite_added, channel.getName()), this);
        }
    }
}

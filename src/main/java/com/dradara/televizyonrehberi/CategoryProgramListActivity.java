/*
 * Shows the TV programs of one category, chosen by the "category" string extra, as a tappable
 * list, with an optional banner ad. onCreate maps the category to a guide page URL with
 * generateLink and starts a CategoryParse task with it. The task shows a progress dialog, checks
 * connectivity, downloads the page with Jsoup, and has CategoryListParser turn it into
 * programList. On success the list is filled and scrolled to the current program, and tapping a
 * row opens ProgramDetailActivity with that Program. On failure an error dialog closes the
 * activity. The task and the activity share programList and the progress dialog pd.
 */
package com.dradara.televizyonrehberi;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.lazyadapter.LazyAdapter;
import com.dradara.televizyonrehberi.parser.CategoryListParser;
import com.dradara.televizyonrehberi.utils.ConnectionDetector;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CategoryProgramListActivity extends ListActivity {

    private TextView txtCategory;
    private ListView lvProgramList;
    /**
     * Written by CategoryParse on its background thread, then read on the UI thread by
     * fillLvProgramList and the click listener.
     */
    private List<Program> programList;
    /**
     * Created in CategoryParse.onPreExecute and dismissed through dismissProgressDialog, either
     * when the task ends or in onDestroy.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_program_list);

        txtCategory = findViewById(R.id.txtCategory);
        lvProgramList = findViewById(android.R.id.list);

        // The extra must be present, because getExtras() is used directly; its value picks the
        // guide page in generateLink.
        String category = this.getIntent().getExtras().getString("category");
        txtCategory.setText(category);
        // Runs on the thread-pool executor, so the task can run alongside other AsyncTasks instead
        // of waiting behind them in the default serial queue.
        new CategoryParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, generateLink(category));

        // The banner is built and loaded only when preventBots() returns false; otherwise the
        // adView container stays empty.
        if (!LogicForStreamObject.INSTANCE.preventBots()) {
            RelativeLayout layout = findViewById(R.id.adView);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(BuildConfig.ADMOB_BANNER);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from staying attached to the window of a
        // destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        // The guard skips dismiss when the dialog was never created or is already closed.
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    private void fillLvProgramList() {

        // Called only after doInBackground reported success, which needs a non-empty list, so the
        // list is always non-empty on this path.
        if (programList.size() > 0) {
            LazyAdapter lazyAdapter = new LazyAdapter(this, programList, true);
            setListAdapter(lazyAdapter);
            lvProgramList.setAdapter(lazyAdapter);
            // The list scrolls to the row index that Utilities.getCurrentProgramPosition computes
            // from programList.
            int index = Utilities.getCurrentProgramPosition(programList, this);
            lvProgramList.setSelection(index);
            lvProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(CategoryProgramListActivity.this, ProgramDetailActivity.class);
                    // The adapter is built from programList, so a row position is also an index
                    // into that list.
                    i.putExtra("programSelected", programList.get(position));
                    startActivity(i);
                }
            });
        }
    }

    // Maps a category name to its guide page URL; null for an unknown category.
    private String generateLink(String category) {
        Resources resources = getResources();
        String link = resources.getString(R.string.site_address);

        // Each branch compares against a localized category label. For example, the series label
        // returns site_address + guide_series.
        if (category.equals(getResources().getString(R.string.category_movie))) {
            return link + resources.getString(R.string.guide_films);
        } else if (category.equals(getResources().getString(R.string.category_serie))) {
            return link + resources.getString(R.string.guide_series);
        } else if (category.equals(getResources().getString(R.string.category_news))) {
            return link + resources.getString(R.string.guide_news);
        } else if (category.equals(getResources().getString(R.string.category_sport))) {
            return link + resources.getString(R.string.guide_sports);
        } else if (category.equals(getResources().getString(R.string.category_fun))) {
            return link + resources.getString(R.string.guide_funs);
        } else {
            return null;
        }
    }

    private class CategoryParse extends AsyncTask<String, Void, Boolean> {
        /**
         * Holds the error text chosen in doInBackground for onPostExecute to show; it stays empty
         * on success.
         */
        private String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CategoryProgramListActivity.this);
            pd.setTitle(getResources().getString(R.string.progress_category_title));
            pd.setMessage(getResources().getString(R.string.progress_category_message));
            pd.show();
            // With cancelable set to false, the back button cannot close the dialog while the page
            // loads.
            pd.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // success becomes true only when the device is online, the fetch succeeds and the
            // parser returns at least one program.
            Boolean success = false;
            String link = params[0];

            try {
                // With no connection the fetch is skipped and only the no-connection message is
                // set.
                if (new ConnectionDetector(CategoryProgramListActivity.this).isConnectingToInternet()) {
                    Document doc = Jsoup.connect(link).get();

                    CategoryListParser clp = new CategoryListParser(doc, CategoryProgramListActivity.this);
                    programList = clp.getProgramList();

                    if (programList.size() > 0) {
                        success = true;
                    } else {
                        message = getResources().getString(R.string.alert_noprogramsuntilmidnight_message);
                    }
                } else {
                    message = getResources().getString(R.string.alert_noconnection_message);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException from the Jsoup fetch, such as a timeout or an HTTP error, falls
                // back to the generic fail-to-get-data message.
                message = getResources().getString(R.string.alert_failtogetdata_message);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // When the activity is already finishing, no UI is touched; onDestroy handles closing
            // the dialog.
            if (isFinishing()) return;

            dismissProgressDialog();

            if (result) {
                fillLvProgramList();
            } else {
                // The error dialog cannot be cancelled, so its OK button is the only exit, and it
                // finishes the activity and returns to the previous screen.
                new AlertDialog.Builder(CategoryProgramListActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.error))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        }
    }
}

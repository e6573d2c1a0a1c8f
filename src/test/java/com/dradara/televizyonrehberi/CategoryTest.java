/*
 * Tests the categories tab. After the start stores the Kanal D and TRT Spor guides, a category
 * button starts CategoryProgramListActivity, which lists the stored programs its category page
 * links or ends with an alert for an empty page, a failed fetch or no connection.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class CategoryTest {

    private ScreenSlideChannelsActivity main;
    private String start;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        // This is set after freshProcess, which puts the JVM's zone back.
        AppRun.deviceZone("Europe/Istanbul");
    }

    /** The main screen once the guides of Kanal D and TRT Spor are stored, on the categories tab. */
    private void startWithGuides(LoopbackSites sites) throws Exception {
        GuidePages.serve(sites, "kanal-d", "trt-spor");
        main = AppRun.startToMainScreen();
        DbHelper db = DbHelper.getInstance(main);
        // Waits for the start's guide fetch to store programs for channel 3, then takes the first
        // one's start hour so the category entries below can name a stored program.
        AppRun.until(() -> !db.findProgramsByChannel(db.findChannelByID(3), main).isEmpty());
        start = db.findProgramsByChannel(db.findChannelByID(3), main).get(0).getStartHour();
        main.tabhostChannels.setCurrentTab(2);
        AppRun.until(() -> true);
    }

    private CategoryProgramListActivity open(int button) {
        // Robolectric records the started intent without running it, so the activity is built from
        // that intent here.
        AppRun.clickText(main, button);
        return Robolectric.buildActivity(CategoryProgramListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String alertOf(int button) {
        // Clearing first keeps each call from returning the alert left by the button before it.
        ShadowAlertDialog.reset();
        open(button);
        return shadowOf(AppRun.alert()).getMessage().toString();
    }

    @Test
    public void seriesButtonListsTheStoredProgramsTheCategoryPageLinks() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            startWithGuides(sites);
            // Only the first category list counts; a link matches by its href, start hour and name.
            sites.html(GuidePages.SITE + "/tv-rehberi/diziler/", "<div class=\"box category-list\">"
                    + GuidePages.categoryEntry("/tv-rehberi/trt-spor/show ", start, "Show trt-spor")
                    + GuidePages.categoryEntry("/tv-rehberi/kanal-d/show", "25:00", "Show kanal-d")
                    + GuidePages.categoryEntry("/tv-rehberi/kanal-d/show", start, "Show kanal-d") + "</div><div class=\"category-list\">"
                    + GuidePages.categoryEntry("/tv-rehberi/trt-spor/show", start, "Show trt-spor") + "</div>");
            CategoryProgramListActivity series = open(R.string.category_serie);
            ListView list = series.findViewById(android.R.id.list);
            AppRun.until(() -> list.getAdapter() != null);
            // The two rows come from the first list: the trt-spor entry whose href ends in a
            // space, and the kanal-d entry at the stored start hour. The 25:00 entry and the
            // second list add none.
            assertEquals(2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.imgChannelIcon).getVisibility());

            list.performItemClick(row, 1, 1);
            // A row tap passes the program as the programSelected extra, and channel 1 is Kanal D.
            Program program = (Program) shadowOf(series).getNextStartedActivity().getSerializableExtra("programSelected");
            assertEquals("Show kanal-d", program.getName());
            assertEquals(1, program.getChannel().getId());
        }
    }

    @Test
    public void emptyFailedAndOfflineCategoryPagesGiveTheirAlerts() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            startWithGuides(sites);
            sites.html(GuidePages.SITE + "/tv-rehberi/filmler/", "<div class=\"category-list\">"
                    + GuidePages.categoryEntry("/tv-rehberi/kanal-d/show", "25:00", "Show kanal-d") + "</div>");
            // The movies page links only a 25:00 program, which matches nothing stored.
            assertEquals(main.getString(R.string.alert_noprogramsuntilmidnight_message), alertOf(R.string.category_movie));
            // The news page is not served, so its fetch fails, though the request to it is still
            // made.
            assertEquals(main.getString(R.string.alert_failtogetdata_message), alertOf(R.string.category_news));
            assertEquals(GuidePages.SITE + "/tv-rehberi/haberler/", sites.requests.get(sites.requests.size() - 1).url);
            // With no active network, the fun button gives the no-connection alert.
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals(main.getString(R.string.alert_noconnection_message), alertOf(R.string.category_fun));
        }
    }
}

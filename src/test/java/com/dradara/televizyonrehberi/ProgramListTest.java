/*
 * Opens ProgramListActivity for a channel page that GuidePages builds and LoopbackSites serves,
 * and checks how the list is fetched, stored and reused. screen builds the controller with the
 * page link and channel id so a test can drive the lifecycle itself, and open runs that controller
 * to the visible state. dialogMessage reads the alert that AppRun.alert returns. The tests cover
 * the first fetch and the later database read, a pause and resume while the fetch is held, and the
 * three outcomes of an empty page.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class ProgramListTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.deviceZone("Europe/Istanbul");
    }

    private static ActivityController<ProgramListActivity> screen(String slug, int channelId) {
        // The activity reads both the page link and the channel id from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListActivity.class)
                .putExtra("link", GuidePages.channelUrl(slug)).putExtra("channelID", channelId);
        return Robolectric.buildActivity(ProgramListActivity.class, intent);
    }

    private static ProgramListActivity open(String slug, int channelId) {
        return screen(slug, channelId).setup().get();
    }

    private static String dialogMessage() {
        return shadowOf(AppRun.alert()).getMessage().toString();
    }

    @Test
    public void programListIsFetchedSavedShownAtTheProgramOnAirThenReadFromTheDatabase() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            String[] onAir = GuidePages.onAir();
            // Three programs: one from 00:00 to 00:00, one on air now, and one later.
            sites.html(GuidePages.channelUrl("kanal-d"), GuidePages.item(new String[]{"00:00", "00:00"}, "Gece", "/a")
                    + GuidePages.item(onAir, "Haberler", "/b") + GuidePages.item(GuidePages.later(), "Dizi", "/c"));
            ProgramListActivity first = open("kanal-d", 1);
            ListView list = first.findViewById(android.R.id.list);
            AppRun.until(() -> list.getAdapter() != null);
            assertEquals(3, list.getAdapter().getCount());
            // The list is scrolled to the on-air program, which sits at position 1.
            assertEquals(1, list.getSelectedItemPosition());
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Haberler", ((TextView) row.findViewById(R.id.txtTitleProgram)).getText().toString());
            assertEquals(onAir[0] + "-" + onAir[1], ((TextView) row.findViewById(R.id.txtDurationProgram)).getText().toString());
            // The summary text comes from GuidePages.item for that title.
            assertEquals("Haberler özeti", ((TextView) row.findViewById(R.id.txtSummaryProgram)).getText().toString());

            // The second open reads from the database; the fetch count staying at 1 proves the
            // page was not requested again.
            ListView again = open("kanal-d", 1).findViewById(android.R.id.list);
            assertEquals(3, again.getAdapter().getCount());
            assertEquals(1, RemoteStartTest.fetches(sites, GuidePages.channelUrl("kanal-d")));
        }
    }

    @Test
    public void comingBackWhileTheFetchRunsStartsNoSecondFetchAndLeavesNoDialogOpen() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            sites.html(GuidePages.channelUrl("kanal-d"), GuidePages.item(GuidePages.onAir(), "Haberler", "/b"));
            // The latch holds the served response, so the pause and resume below happen while the
            // first fetch is still waiting.
            sites.hold = new CountDownLatch(1);
            ListView list = screen("kanal-d", 1).setup().pause().resume().get().findViewById(android.R.id.list);
            sites.hold.countDown();
            AppRun.until(() -> list.getAdapter() != null);
            // Any progress dialog shown during the fetch must be closed, and resuming must not
            // have started a second fetch.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertEquals(1, RemoteStartTest.fetches(sites, GuidePages.channelUrl("kanal-d")));
        }
    }

    @Test
    public void emptyGuideGivesTheNoConnectionOrNoListAlertOrTheLiveStream() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            // Neither page contains a program.
            sites.html(GuidePages.channelUrl("trt-spor"), "<p>no programs</p>").html(GuidePages.channelUrl("kanal-d"), "<p></p>");
            ProgramListActivity noStream = open("trt-spor", 3);
            // Channel 3 has no stream to fall back on, so it gets the no program list alert.
            assertEquals(noStream.getString(R.string.alert_noprogramlist_message), dialogMessage());

            // Channel 1 has a stream, so an empty guide finishes the list and starts
            // PlayerActivity for result.
            ProgramListActivity withStream = open("kanal-d", 1);
            AppRun.until(withStream::isFinishing);
            assertEquals(PlayerActivity.class.getName(), shadowOf(withStream).getNextStartedActivityForResult().intent.getComponent().getClassName());

            ShadowAlertDialog.reset();
            // With no active network, the no connection alert is shown for the same channel that
            // opened its stream above.
            shadowOf((ConnectivityManager) withStream.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            open("kanal-d", 1);
            assertEquals(withStream.getString(R.string.alert_noconnection_message), dialogMessage());
        }
    }
}

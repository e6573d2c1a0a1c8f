/*
 * Checks ProgramDetailActivity on programs built the way the lists build them. stored parses a
 * channel page served through GuidePages and saves it with DbHelper, and open passes the first
 * saved program in the programSelected extra. A program without a definition makes the screen
 * fetch its detail page, show the text and store it. A page without the detail element, or a
 * failed fetch, leaves the no_description text. The share panel is checked first with no share
 * client and then with clients that install registers in the package manager.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.parser.ProgramListParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class ProgramDetailTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        // Pins the device time zone so the program times parsed from the served pages are read in
        // one fixed zone.
        AppRun.deviceZone("Europe/Istanbul");
    }

    /** The stored first program of a served channel page, as the lists pass it on. */
    private static Program stored(String slug, int channelId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fetches through Jsoup from the URL served by LoopbackSites. A page with no programs
        // would make get(0) below throw.
        List<Program> programs = new ProgramListParser(Jsoup.connect(GuidePages.channelUrl(slug)).get(), channelId, app).getProgramList();
        // Returns the first program of the list that savePrograms hands back, so the test works
        // with the stored object.
        return DbHelper.getInstance(app).savePrograms(programs, app).get(0);
    }

    /**
     * setup() runs the lifecycle to resume, which starts any detail fetch before this returns.
     */
    static ProgramDetailActivity open(Program program) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramDetailActivity.class).putExtra("programSelected", program);
        return Robolectric.buildActivity(ProgramDetailActivity.class, intent).setup().get();
    }

    private static String text(ProgramDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void programWithoutDefinitionGetsItFromItsDetailPageAndIsShown() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            GuidePages.serve(sites, "kanal-d", "trt-spor");
            // The summary sits inside the div with surrounding spaces; the screen is expected to
            // show it trimmed.
            sites.html(GuidePages.SITE + "/tv-rehberi/kanal-d/show", "<div class=\"box program-detail-info\"> Uzun açıklama </div>");
            // The program's image URL, answered with a png content type so the screen can set a
            // bitmap.
            sites.page("http://img.example/tv-rehberi/kanal-d/show", "image/png", "picture");
            Program program = stored("kanal-d", 1);
            ProgramDetailActivity detail = open(program);
            // The summary fills in asynchronously, so the test waits for it to be non-empty before
            // checking any field.
            AppRun.until(() -> !text(detail, R.id.txtSummaryProgramDetail).isEmpty());
            assertEquals("Show kanal-d", text(detail, R.id.txtTitleProgramDetail));
            // Duration is the start hour and end hour joined by a dash.
            assertEquals(program.getStartHour() + "-" + program.getEndHour(), text(detail, R.id.txtDurationProgramDetail));
            assertEquals("Dizi", text(detail, R.id.txtGenreProgramDetail));
            assertEquals("Uzun açıklama", text(detail, R.id.txtSummaryProgramDetail));
            // The reminder label shows its thirty-minutes-before text in the tr-TR locale.
            assertEquals("30 dakika önce", text(detail, R.id.txtReminder));
            ImageView image = detail.findViewById(R.id.imgProgramImageProgramDetail);
            AppRun.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
            DbHelper db = DbHelper.getInstance(detail);
            // The fetched definition is written back to the database, so reading channel 1's
            // programs again returns it.
            assertEquals("Uzun açıklama", db.findProgramsByChannel(db.findChannelByID(1), detail).get(0).getDefinition());

            // A detail page that lacks the detail element yields no_description rather than an
            // empty summary.
            sites.html(GuidePages.SITE + "/tv-rehberi/trt-spor/show", "<p>no detail element</p>");
            ProgramDetailActivity other = open(stored("trt-spor", 3));
            AppRun.until(() -> !text(other, R.id.txtSummaryProgramDetail).isEmpty());
            assertEquals(other.getString(R.string.no_description), text(other, R.id.txtSummaryProgramDetail));
        }
    }

    @Test
    public void aFailedDetailFetchKeepsTheChannelsStoredPrograms() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            // The guide index is missing, so the detail page cannot be found.
            sites.html(GuidePages.channelUrl("kanal-d"), GuidePages.item(GuidePages.onAir(), "Show", "/s"));
            // Only the channel page is served here, unlike the GuidePages.serve call in the test
            // above.
            ProgramDetailActivity detail = open(stored("kanal-d", 1));
            AppRun.until(() -> !text(detail, R.id.txtSummaryProgramDetail).isEmpty());
            assertEquals(detail.getString(R.string.no_description), text(detail, R.id.txtSummaryProgramDetail));
            DbHelper db = DbHelper.getInstance(detail);
            List<Program> kept = db.findProgramsByChannel(db.findChannelByID(1), detail);
            assertEquals(1, kept.size());
            // The failed fetch neither deletes nor alters the stored program: one row remains, and
            // its definition is still null.
            assertNull(kept.get(0).getDefinition());
        }
    }

    /**
     * Opens the share panel, taps one client button, and checks that the panel closes again. It
     * returns the latest alert's message, or null when no alert was shown.
     */
    private static String share(ProgramDetailActivity detail, int button) {
        ShadowAlertDialog.reset();
        AppRun.clickText(detail, R.string.share);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llShare).getVisibility());
        AppRun.clickText(detail, button);
        assertEquals(View.GONE, detail.findViewById(R.id.llShare).getVisibility());
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Installs an app of this package that answers the query. */
    static void install(Intent query, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The answer is registered against this query intent only.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(query, info);
    }

    @Test
    public void sharePanelUsesTheFacebookOrTwitterClientOrTellsItIsMissing() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            sites.html(GuidePages.channelUrl("kanal-d"), GuidePages.item(GuidePages.onAir(), "Show", "/s"));
            Program program = stored("kanal-d", 1);
            // This program already has a definition, unlike the ones in the tests above that fetch
            // it from a detail page.
            program.setDefinition("Açıklama");
            ProgramDetailActivity detail = open(program);
            // With no client installed, each button shows its own missing-client alert.
            assertEquals(detail.getString(R.string.alert_nofacebook_message), share(detail, R.string.side_menu_facebook));
            assertEquals(detail.getString(R.string.alert_notwitter_message), share(detail, R.string.twitter));

            // The two clients are registered under different queries: one for ACTION_SEND with
            // text/plain, the other for a text/plain type alone.
            install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.facebook.katana");
            install(new Intent().setType("text/plain"), "com.twitter.android");
            assertNull(share(detail, R.string.side_menu_facebook));
            // With a client present, no alert is shown and the share intent targets that package.
            assertEquals("com.facebook.katana", shadowOf(detail).getNextStartedActivity().getPackage());
            assertNull(share(detail, R.string.twitter));
            // The second client's intent arrives inside EXTRA_INTENT of the started intent, which
            // is where a chooser intent carries its target.
            Intent tweet = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.twitter.android", tweet.getPackage());
        }
    }
}

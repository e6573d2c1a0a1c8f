/*
 * Starts the app with Remote Config served from a loopback page that turns on remote data, then
 * serves the stream logic and the channel list as encrypted JSON inside an HTML body. Each test
 * checks the channel grid, the stored data version and the logic's params and headers. The JSON is
 * built by string concatenation in the helpers below, and tearDown clears the REMOTE_CONFIG_URL
 * property so later tests start without it. The tests cover a first remote start, a changed data
 * version against an equal one, missing pages or logic without remote data (both keep the bundled
 * channels), and a start with no active network.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dradara.televizyonrehberi.entity.RemoteParam;
import com.dradara.televizyonrehberi.utils.EncryptionKt;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The start in remote-data mode: stream logic and channel list from the (loopback) data server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class RemoteStartTest {

    static final String LOGIC = "http://data.example/guide/stream-logic";
    static final String LIST = "http://data.example/guide/initial-data";
    /**
     * Two channels, IDs 21 and 22; LIST_B holds only ID 31, so the grid shows which list was
     * loaded.
     */
    static final String LIST_A = "[" + channel(21, "Uzak Bir") + "," + channel(22, "Uzak İki") + "]";
    static final String LIST_B = "[" + channel(31, "Yeni Kanal") + "]";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    @After
    public void tearDown() {
        System.clearProperty("REMOTE_CONFIG_URL");
    }

    static String channel(int id, String name) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"guideUrl\":\"\",\"streamUrl\":\"http://yayin.example/"
                + id + ".m3u8\",\"category\":{\"id\":1,\"name\":\"Ulusal\"},\"site\":\"M3U8\",\"drawable\":\"x\"}";
    }

    /**
     * remoteData sets initialDataFromRemote and version sets dataVersion. The object also carries
     * one Referer header for M3U8 players and an eCanliTvIzleBaseURL param, the two values the
     * tests check to see whether the logic was applied.
     */
    static String logic(boolean remoteData, String version) {
        return "{\"initialDataFromRemote\":" + remoteData + ",\"dataVersion\":\"" + version + "\",\"preventBots\":false,"
                + "\"playerHeaders\":{\"M3U8\":[{\"key\":\"Referer\",\"value\":\"http://ref.example/\"}]},"
                + "\"remoteParams\":{\"eCanliTvIzleBaseURL\":\"http://ecanli.example\"}}";
    }

    /** Points the Remote Config stand-in at a loopback page serving these values. */
    static void remoteConfig(LoopbackSites sites, String json) {
        sites.page(sites.local("/config"), "application/json", json);
        // The property stays set for the whole test and is cleared in tearDown, so the next test's
        // start reads no remote config unless that test sets one.
        System.setProperty("REMOTE_CONFIG_URL", sites.local("/config"));
    }

    static void encrypted(LoopbackSites sites, String url, String json) {
        // Serves the JSON encrypted with EncryptionKt.encrypt inside an HTML body at url.
        sites.html(url, "<html><body>" + EncryptionKt.encrypt(json) + "</body></html>");
    }

    static void remoteMode(LoopbackSites sites) {
        // Values are strings, e.g. "true", and the two URLs tell the start where to fetch the
        // logic and the list.
        remoteConfig(sites, "{\"initial_data_from_remote\":\"true\",\"logic_url\":\"" + LOGIC
                + "\",\"initial_data_url\":\"" + LIST + "\"}");
    }

    static long fetches(LoopbackSites sites, String url) {
        // Counts only the recorded requests whose URL equals url exactly.
        return sites.requests.stream().filter(r -> r.url.equals(url)).count();
    }

    static String storedVersion(ScreenSlideChannelsActivity main) {
        return SharedPreferencesUtil.getDataVersion(main);
    }

    @Test
    public void remoteStartShowsTheDecryptedRemoteChannelsInTheGrid() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            remoteMode(sites);
            encrypted(sites, LOGIC, logic(true, "7"));
            encrypted(sites, LIST, LIST_A);

            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();

            assertEquals(Arrays.asList("Uzak Bir", "Uzak İki"), AppRun.grid(main));
            // The dataVersion of the fetched logic, "7", is kept once the list is installed.
            assertEquals("7", storedVersion(main));
            // Remote logic counts, as it carries remote data.
            assertEquals("http://ecanli.example", LogicForStreamObject.INSTANCE.getParam(RemoteParam.E_CANLI_TV_IZLE_BASE_URL));
            assertEquals("Referer", LogicForStreamObject.INSTANCE.getPlayerHeaders().get("M3U8").get(0).getKey());
        }
    }

    @Test
    public void aNewDataVersionReinstallsTheDatabaseAndAnEqualOneKeepsIt() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            // Before remote mode is set, the start shows the bundled channels.
            assertEquals(AppRun.BUNDLED, AppRun.grid(AppRun.startToMainScreen()));

            remoteMode(sites);
            encrypted(sites, LOGIC, logic(true, "7"));
            encrypted(sites, LIST, LIST_A);
            assertEquals(Arrays.asList("Uzak Bir", "Uzak İki"), AppRun.grid(AppRun.startToMainScreen()));

            encrypted(sites, LIST, LIST_B);
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            // The logic still says version 7, equal to the stored one, so the new list is not
            // applied; the count shows the list URL was fetched only on the previous start.
            assertEquals(Arrays.asList("Uzak Bir", "Uzak İki"), AppRun.grid(main));
            assertEquals(1, fetches(sites, LIST));

            encrypted(sites, LOGIC, logic(true, "8"));
            main = AppRun.startToMainScreen();
            // Version 8 differs from the stored 7, so the list is fetched again and LIST_B
            // replaces the channels.
            assertEquals(Arrays.asList("Yeni Kanal"), AppRun.grid(main));
            assertEquals("8", storedVersion(main));
        }
    }

    @Test
    public void failedOrDatalessRemoteFetchesFallBackToTheBundledChannels() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            remoteMode(sites);
            // No stream logic page.
            assertEquals(AppRun.BUNDLED, AppRun.grid(AppRun.startToMainScreen()));
            // Without a logic page, no stream logic is kept.
            assertNull(LogicForStreamObject.INSTANCE.getLogicForStream());

            // Logic without remote data: its params and headers do not count.
            encrypted(sites, LOGIC, logic(false, "7"));
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            assertEquals(AppRun.BUNDLED, AppRun.grid(main));
            // Logic that brings no remote data stores no version.
            assertEquals("", storedVersion(main));
            // The param reads its default rather than the value in the logic.
            assertEquals("https://www.ecanlitvizle.live", LogicForStreamObject.INSTANCE.getParam(RemoteParam.E_CANLI_TV_IZLE_BASE_URL));
            assertNull(LogicForStreamObject.INSTANCE.getPlayerHeaders());

            // Remote data announced, but no channel list page: the bundled list stays, and the
            // version is not kept, so the next start loads the list.
            encrypted(sites, LOGIC, logic(true, "7"));
            assertEquals(AppRun.BUNDLED, AppRun.grid(AppRun.startToMainScreen()));
            encrypted(sites, LIST, LIST_A);
            assertEquals(Arrays.asList("Uzak Bir", "Uzak İki"), AppRun.grid(AppRun.startToMainScreen()));
        }
    }

    @Test
    public void remoteModeWithoutConnectionShowsTheDialogAndFinishes() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            remoteMode(sites);
            // Leaves no active network while remote mode is on.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

            AlertDialog dialog = AppRun.alert();
            assertEquals(splash.getString(R.string.alert_noconnection_message), shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(splash.isFinishing());
            // The dialog's button finishes the splash without starting another screen, and the
            // logic URL is never requested.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertEquals(0, fetches(sites, LOGIC));
        }
    }
}

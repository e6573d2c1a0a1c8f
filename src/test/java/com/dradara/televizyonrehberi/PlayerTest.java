/*
 * Drives PlayerActivity under Robolectric against pages served by LoopbackSites, and holds the
 * static helpers that PlayerHeadersTest imports. open builds a started player for a channel id,
 * and untilPlaying polls through AppRun.until for the channel title and the pause icon. click
 * presses a controller bar button by its label, and request finds the first recorded fetch of a
 * URL. serveCnnTurk and serveNtv register the pages those channels scrape and return the same
 * LoopbackSites for chaining. The tests cover site headers, moving between channels, the web
 * player channel, and what a failing channel does.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dailymotion.android.player.sdk.PlayerWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class PlayerTest {

    /**
     * Content type under which every fake playlist here is served.
     */
    static final String M3U8 = "application/vnd.apple.mpegurl";
    static final String CNN_PAGE = "http://www.canlitvlive.site/haber-kanallari.html";
    static final String CNN_M3U8 = "http://yayin5.canlitvlive.site/cnnturk/index.m3u8";
    static final String KANALD_M3U8 = "http://yayin.kanald.example/live/kanald.m3u8";
    static final String KRALPOP_M3U8 = "http://yayin.kralpop.example/live/kralpop.m3u8";
    /**
     * The player assembles this URL from two attributes of the page served in serveNtv, so the
     * recorded request matches it only if the token is appended correctly.
     */
    static final String NTV_M3U8 = "http://yayin.ntv.example/live/ntv.m3u8?token=abc";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /**
     * setup() runs create, start and resume, so the player has already read the channelID extra
     * and begun loading when this returns.
     */
    static PlayerActivity open(int channelID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("channelID", channelID);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /**
     * Compares icons by the resource id their drawable was created from rather than by pixels. The
     * view must be an ImageView with a drawable set.
     */
    static int imageRes(PlayerActivity player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String title(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.mediacontroller_file_name)).getText().toString();
    }

    /**
     * Both the title and the pause icon must hold in the same poll.
     */
    static void untilPlaying(PlayerActivity player, String name) {
        AppRun.until(() -> title(player).equals(name)
                && imageRes(player, R.id.mediacontroller_play_pause) == R.drawable.mediacontroller_pause);
    }

    /**
     * Searches only the bar's direct children, matching their text against the localized string
     * for textId. If nothing matches, it throws an AssertionError naming the missing label.
     */
    static void click(PlayerActivity player, int textId) {
        ViewGroup bar = player.findViewById(R.id.llMediaController);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && player.getString(textId).equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + player.getString(textId));
    }

    static LoopbackSites.Request request(LoopbackSites sites, String url) {
        // The URL must match exactly, query string included. The result is null if the URL was
        // never fetched, so asserting on a header of that result then fails with a
        // NullPointerException.
        return sites.requests.stream().filter(r -> r.url.equals(url)).findFirst().orElse(null);
    }

    /**
     * Builds the scrape chain: a list page whose item links to a player page, that player page
     * holding the playlist URL inside a player.setup call, and the playlist itself.
     */
    static LoopbackSites serveCnnTurk(LoopbackSites sites) {
        return sites.html(CNN_PAGE, "<div class=\"list\"><ul><li data-uri=\"cnnturk\">"
                        + "<a href=\"/izle/cnnturk/\"><strong>cnnturk</strong></a></li></ul></div>")
                .html("http://www.livetvs.io/izle/cnnturk/",
                        "<script>player.setup({file: \"" + CNN_M3U8 + "\"});</script>")
                .page(CNN_M3U8, M3U8, "#EXTM3U\n");
    }

    /**
     * The data-player-mobile attribute holds a scheme-relative URL ending in "token=", and
     * data-player-token holds "abc". NTV_M3U8 is that URL with "http:" prefixed and "abc"
     * appended.
     */
    static LoopbackSites serveNtv(LoopbackSites sites) {
        return sites.html("http://www.ntv.example/canli-yayin", "<div data-player-mobile=\""
                        + "//yayin.ntv.example/live/ntv.m3u8?token=\" data-player-token=\"abc\"></div>")
                .page(NTV_M3U8, M3U8, "#EXTM3U\n");
    }

    @Test
    public void cnnTurkPageFromItsSiteEndsReadyWithTheSiteHeaders() throws Exception {
        try (LoopbackSites sites = serveCnnTurk(new LoopbackSites())) {
            PlayerActivity player = open(2);
            untilPlaying(player, "CNN Türk");

            // A player that reaches playback sets result code 1, which is
            // Activity.RESULT_FIRST_USER.
            assertEquals(1, shadowOf(player).getResultCode());
            assertEquals(R.drawable.cnnturk_bok, imageRes(player, R.id.imgChannelAmblem));
            assertEquals(R.drawable.star, imageRes(player, R.id.imbFavorite));
            LoopbackSites.Request playlist = request(sites, CNN_M3U8);
            assertEquals("http://www.canlitvlive.site/izle/cnnturk/", playlist.header("Referer"));
            // This source's own header set uses a different Accept-Language weighting and an older
            // browser version than CHROME_88.
            assertEquals("tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4", playlist.header("Accept-Language"));
            assertTrue(playlist.header("User-Agent").contains("Chrome/47.0.2526.111"));
        }
    }

    @Test
    public void previousNextAndTheSideListWrapAndStreamTheChosenChannel() throws Exception {
        try (LoopbackSites sites = serveNtv(new LoopbackSites())) {
            // Serves the two other playlists, which the next button and the side list lead to.
            sites.page(KANALD_M3U8, M3U8, "#EXTM3U\n").page(KRALPOP_M3U8, M3U8, "#EXTM3U\n");
            PlayerActivity player = open(8);
            untilPlaying(player, "NTV");

            // From channel 8, next lands on channel 1 and previous comes back, so the order wraps
            // at that point.
            click(player, R.string.next);
            untilPlaying(player, "Kanal D");
            click(player, R.string.previous);
            untilPlaying(player, "NTV");

            click(player, R.string.channels);
            ListView list = player.findViewById(R.id.lvStream);
            assertEquals(View.VISIBLE, list.getVisibility());
            // performItemClick needs only a position and its id; position 3 is the channel served
            // at KRALPOP_M3U8.
            list.performItemClick(null, 3, list.getItemIdAtPosition(3));
            untilPlaying(player, "Kral Pop TV");

            // Each press of rotate flips the requested orientation, first to sensor landscape and
            // then back to sensor portrait.
            click(player, R.string.rotate);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
            click(player, R.string.rotate);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
            // Play/pause toggles the icon between play and pause without leaving the stream.
            player.findViewById(R.id.mediacontroller_play_pause).performClick();
            assertEquals(R.drawable.mediacontroller_play, imageRes(player, R.id.mediacontroller_play_pause));
            player.findViewById(R.id.mediacontroller_play_pause).performClick();
            assertEquals(R.drawable.mediacontroller_pause, imageRes(player, R.id.mediacontroller_play_pause));
        }
    }

    @Test
    public void dailymotionChannelLoadsTheWebPlayerAndPlayPauseTogglesIt() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            // Channel 4 plays in the embedded web player, so no playlist is served for it.
            PlayerActivity player = open(4);
            PlayerWebView web = player.findViewById(R.id.dm_player_web_view);
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals("x6tv2live", web.getVideoId());
            // The web player starts unpaused, and the play/pause button drives its paused state
            // directly.
            assertFalse(web.getVideoPaused());

            player.findViewById(R.id.mediacontroller_play_pause).performClick();
            assertTrue(web.getVideoPaused());
            assertEquals(R.drawable.mediacontroller_play, imageRes(player, R.id.mediacontroller_play_pause));
            player.findViewById(R.id.mediacontroller_play_pause).performClick();
            assertFalse(web.getVideoPaused());
        }
    }

    @Test
    public void aFailureMovesOnInTheSwitchDirectionOrShowsTheErrorForTheOpenedChannel() throws Exception {
        // CNN Türk's page and Kral Pop's playlist are missing; TRT Çocuk's search site is https.
        try (LoopbackSites sites = serveNtv(new LoopbackSites())) {
            // Of the channels tried here, only channel 1's playlist and channel 8's page are
            // served, so the channels in between fail.
            sites.page(KANALD_M3U8, M3U8, "#EXTM3U\n");
            PlayerActivity forward = open(1);
            untilPlaying(forward, "Kanal D");
            // Next from channel 1 passes channels that fail to start and keeps moving forward
            // until the web player channel loads.
            click(forward, R.string.next);
            PlayerWebView web = forward.findViewById(R.id.dm_player_web_view);
            AppRun.until(() -> "x6tv2live".equals(web.getVideoId()));
            assertEquals("TV2", title(forward));

            PlayerActivity backward = open(8);
            untilPlaying(backward, "NTV");
            // Previous from channel 8 first tries the channel whose playlist is missing. The
            // request check below proves it was attempted before the player moved on to the web
            // player.
            click(backward, R.string.previous);
            PlayerWebView web2 = backward.findViewById(R.id.dm_player_web_view);
            AppRun.until(() -> "x6tv2live".equals(web2.getVideoId()));
            assertTrue(request(sites, KRALPOP_M3U8) != null);

            // Clears earlier dialogs so that AppRun.alert sees only the one raised for channel 6.
            ShadowAlertDialog.reset();
            // A channel opened directly that fails does not move on. It shows the live stream
            // error and sets result code -1, which is Activity.RESULT_OK.
            PlayerActivity failing = open(6);
            AlertDialog dialog = AppRun.alert();
            assertEquals(failing.getString(R.string.alert_livestream_message), shadowOf(dialog).getMessage());
            assertEquals(-1, shadowOf(failing).getResultCode());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main looper so the finish triggered by the dialog button is processed
            // before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(failing.isFinishing());
        }
    }
}

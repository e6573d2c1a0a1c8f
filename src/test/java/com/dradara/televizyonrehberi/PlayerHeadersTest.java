/*
 * Checks which HTTP headers the player sends when it fetches a channel's playlist from
 * LoopbackSites. Each test waits with PlayerTest.untilPlaying and then looks up the recorded
 * request with PlayerTest.request. Without a remote stream logic, each channel source sends its
 * own fixed header set. With a logic set on LogicForStreamObject, the header lists keyed by source
 * name take the place of those sets, and their placeholder tokens are filled in. Each test first
 * calls AppRun.freshProcess.
 */
package com.dradara.televizyonrehberi;

import static com.dradara.televizyonrehberi.PlayerTest.KANALD_M3U8;
import static com.dradara.televizyonrehberi.PlayerTest.M3U8;
import static com.dradara.televizyonrehberi.PlayerTest.open;
import static com.dradara.televizyonrehberi.PlayerTest.request;
import static com.dradara.televizyonrehberi.PlayerTest.untilPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradara.televizyonrehberi.entity.KeyValueParams;
import com.dradara.televizyonrehberi.entity.LogicForStream;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class PlayerHeadersTest {

    /**
     * Full desktop user agent expected from the site header sets. The direct playlist of channel 1
     * sends it followed by a slash and more text, so that case checks only the prefix.
     */
    static final String CHROME_88 = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like "
            + "Gecko) Chrome/88.0.4324.190 Safari/537.36";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /**
     * Builds one remote header entry. With no extra params the params list is null rather than
     * empty: kv("X-Plain", "plain") has null params, while kv("X-Now", "{NOW}", "XXX",
     * "Europe/Istanbul", "tr") has a three-element list.
     */
    static KeyValueParams kv(String key, String value, String... params) {
        return new KeyValueParams(key, value, params.length == 0 ? null : new ArrayList<>(Arrays.asList(params)));
    }

    @Test
    public void withoutRemoteLogicEachSiteSendsItsOwnHeaders() throws Exception {
        // The player cannot know this playlist URL in advance; it must scrape it from the script
        // on the player page served below.
        String showTvM3u8 = "http://yayin.canlitvio.example/showtv.m3u8";
        try (LoopbackSites sites = new LoopbackSites()) {
            // Serves channel 1's playlist directly, plus a chain for the scraped channel: a
            // channel index that links to a player page, that player page with the playlist URL in
            // a script variable, and the playlist itself.
            sites.page(KANALD_M3U8, M3U8, "#EXTM3U\n")
                    .html("http://www.canlitvlive.io/kanallar.html", "<div class=\"list\"><ul><li>"
                            + "<a href=\"/izle/showtv/\"><strong>SHOWTV</strong></a></li></ul></div>")
                    .html("http://www.livetvs.io/izle/showtv/", "<script>var f = '" + showTvM3u8 + "';</script>")
                    .page(showTvM3u8, M3U8, "#EXTM3U\n");
            untilPlaying(open(1), "Kanal D");
            // Only startsWith is checked, because this request carries CHROME_88 plus a slash and
            // a suffix rather than the exact constant.
            assertTrue(request(sites, KANALD_M3U8).header("User-Agent").startsWith(CHROME_88 + "/"));

            // Adds channel 9 straight into the Channels table. Its fourth value joins the index
            // page served above and the slug with a comma, which leads the player into the served
            // chain.
            DbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                    "INSERT INTO Channels VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{9, "Show TV", "",
                            "http://www.canlitvlive.io/kanallar.html,showtv", 1, "CANLITVIO", "showtv"});
            untilPlaying(open(9), "Show TV");
            // The scraped channel's request must carry the complete site header set. Its referer
            // and authority values match none of the served URLs, so they can only come from that
            // fixed set.
            LoopbackSites.Request playlist = request(sites, showTvM3u8);
            assertEquals(CHROME_88, playlist.header("User-Agent"));
            assertEquals("tr-TR,tr;q=0.9,en-TR;q=0.8,en;q=0.7,en-US;q=0.6", playlist.header("Accept-Language"));
            assertEquals("https://izle.canlitvlive.io/", playlist.header("referer"));
            assertEquals("str01.mitream.net", playlist.header("authority"));
        }
    }

    @Test
    public void remotePlayerHeadersReplaceTheSiteHeadersAndResolveTheirTokens() throws Exception {
        // Remote header lists keyed by source name. Below, channel 1 takes the M3U8 list, channel
        // 2 takes the CANLITVLIVE one, and channel 8 takes its user agent from DEFAULT.
        HashMap<String, ArrayList<KeyValueParams>> headers = new HashMap<>();
        // X-Empty has a blank value and must not be sent. X-Now formats the current time with
        // pattern XXX in the Europe/Istanbul zone, which gives the offset "+03:00". The token
        // {LOGIC-2} on referer must resolve to a URL.
        headers.put("M3U8", new ArrayList<>(Arrays.asList(kv("userAgent", "RemoteAgent/1.0"),
                kv("X-Plain", "plain"), kv("X-Empty", ""), kv("X-Now", "{NOW}", "XXX", "Europe/Istanbul", "tr"),
                kv("referer", "{LOGIC-2}"))));
        headers.put("CANLITVLIVE", new ArrayList<>(Arrays.asList(kv("Referer", "{LOGIC-1}"))));
        headers.put("DEFAULT", new ArrayList<>(Arrays.asList(kv("userAgent", "DefaultAgent/1.0"), kv("X-Default", "d"))));
        // Installs the logic on the shared singleton before any player opens, so every channel
        // opened in this test resolves its headers against this map.
        LogicForStreamObject.INSTANCE.setLogicForStream(new LogicForStream(true, "1", false, headers, null, null));
        // Both PlayerTest helpers register their pages on the same LoopbackSites and return it, so
        // the calls nest.
        try (LoopbackSites sites = PlayerTest.serveNtv(PlayerTest.serveCnnTurk(new LoopbackSites()))) {
            sites.page(KANALD_M3U8, M3U8, "#EXTM3U\n");

            untilPlaying(open(1), "Kanal D");
            LoopbackSites.Request kanalD = request(sites, KANALD_M3U8);
            assertEquals("RemoteAgent/1.0", kanalD.header("User-Agent"));
            assertEquals("plain", kanalD.header("X-Plain"));
            // An entry whose value is empty is dropped, not sent as an empty header.
            assertNull(kanalD.header("X-Empty"));
            assertEquals("+03:00", kanalD.header("X-Now"));
            // {LOGIC-2} resolves to the requested playlist URL with a trailing slash appended.
            assertEquals(KANALD_M3U8 + "/", kanalD.header("referer"));

            untilPlaying(open(2), "CNN Türk");
            LoopbackSites.Request cnn = request(sites, PlayerTest.CNN_M3U8);
            // {LOGIC-1} resolves to the player page the stream was scraped from. The user agent
            // stays CHROME_88 even though DEFAULT names one, and the Accept-Language that this
            // channel's own header set carries is gone.
            assertEquals("http://www.canlitvlive.site/izle/cnnturk/", cnn.header("Referer"));
            assertEquals(CHROME_88, cnn.header("User-Agent"));
            assertNull(cnn.header("Accept-Language"));

            untilPlaying(open(8), "NTV");
            LoopbackSites.Request ntv = request(sites, PlayerTest.NTV_M3U8);
            // This channel takes the DEFAULT user agent, but X-Default from the same list is not
            // sent.
            assertEquals("DefaultAgent/1.0", ntv.header("User-Agent"));
            assertNull(ntv.header("X-Default"));
        }
    }
}

/*
 * Feeds LiveStreamParser HTML for each site keyword and checks the stream address it pulls out. It
 * then runs the eCanliTvIzle path through the player and through StreamSiteConnector against
 * LoopbackSites, checking the headers of each request. remote puts a LogicForStream into
 * LogicForStreamObject.INSTANCE with base, search and connector addresses at ECANLI, plus optional
 * headers per site. The two eCanliTvIzle tests call it before any connection is made.
 */
package com.dradara.televizyonrehberi;

import static com.dradara.televizyonrehberi.PlayerTest.M3U8;
import static com.dradara.televizyonrehberi.PlayerTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.entity.KeyValueParams;
import com.dradara.televizyonrehberi.entity.LogicForStream;
import com.dradara.televizyonrehberi.parser.LiveStreamParser;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.StreamSiteConnector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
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
public class LiveStreamParserTest {

    /**
     * The host that remote() writes into the stream logic. The loopback server answers for it
     * through the proxy settings.
     */
    static final String ECANLI = "http://ecanli.example";

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    static String parse(String site, String name, String html) {
        return parse(site, name, Jsoup.parse(html));
    }

    /**
     * The sixth Channel argument is the site keyword; the different results below show the parser
     * chooses its extraction by it. The channel id is always 1 here.
     */
    static String parse(String site, String name, Document page) {
        Channel channel = new Channel(1, name, "", "", null, site, "x");
        return new LiveStreamParser(page, channel, RuntimeEnvironment.getApplication()).getLiveStreamUrl();
    }

    static String js(String code) {
        return "<script type=\"text/javascript\">" + code + "</script>";
    }

    /**
     * siteHeaders may be null, and the last test relies on that to get the default headers.
     */
    static void remote(HashMap<String, ArrayList<KeyValueParams>> siteHeaders) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eCanliTvIzleBaseURL", ECANLI);
        params.put("eCanliTvIzleSearchBaseURL", ECANLI + "/page/");
        params.put("eCanliTvIzleConnectorURL", ECANLI + "/embed.php?kanal=");
        LogicForStreamObject.INSTANCE.setLogicForStream(new LogicForStream(true, "1", false, null, siteHeaders, params));
    }

    @Test
    public void eachSiteTakesTheStreamUrlFromItsScriptMarkers() {
        // The address is JSON-escaped and protocol-relative, and comes back unescaped with "http:"
        // in front.
        String webtv = js("var p = {\"sources\":[{\"src\":\"\\/\\/webtv.example\\/a.m3u8\"}],\"x\":1};");
        assertEquals("http://webtv.example/a.m3u8", parse("WEBTV", "x", js("var a = 1;") + webtv));
        // The same script alone gives null: WEBTV finds the sources only when another script comes
        // before them.
        assertNull(parse("WEBTV", "x", webtv));
        // KURETV takes the single-quoted value after "file:" in a jwplayer setup, spaces and
        // newline included.
        assertEquals("http://kure.example/a.m3u8", parse("KURETV", "x",
                js("jwplayer('p').setup({\n            file:   'http://kure.example/a.m3u8',\n            type: 'hls'});")));
        assertEquals("http://kanalb.example/mylivestream.m3u8", parse("KANALB", "x",
                "<script>var s = {file: \"http://kanalb.example/mylivestream.m3u8\", w: 1};</script>"));
        // KRALMUZIK takes the value of the "hls" key.
        assertEquals("http://kral.example/a.m3u8", parse("KRALMUZIK", "x",
                "<script>var s = { \"hls\" : \"http://kral.example/a.m3u8\"; }</script>"));
        // As with WEBTV, CANLITVCOM's address sits in the second script.
        assertEquals("http://canlitv.example/a.m3u8", parse("CANLITVCOM", "x",
                js("var a = 1;") + js("setup({file: \"http://canlitv.example/a.m3u8\", w: 1});")));
        assertEquals("http://k16.example/a.m3u8", parse("KANAL16", "x",
                js("window.location = \"http://k16.example/a.m3u8\";")));
        // REGIONTV drops everything up to and including the "@" in the playStream argument.
        assertEquals("http://region.example/a.m3u8", parse("REGIONTV", "x",
                "<script>playStream(\"hdtvler.net@http://region.example/a.m3u8\");</script>"));
        // FLASHTV adds "http:" to a protocol-relative address found in the second script.
        assertEquals("http://flash.example/a.m3u8", parse("FLASHTV", "x",
                "<script>var a;</script><script>var s = '//flash.example/a.m3u8';</script>"));
        // The same two scripts give the first address for GENERAL and the second for FOXTV. The
        // M3U8 keyword gives null here.
        String two = "<script>var a = 'http://one.example/a.m3u8';</script><script>var b = 'http://two.example/b.m3u8';</script>";
        assertEquals("http://one.example/a.m3u8", parse("GENERAL", "x", two));
        assertEquals("http://two.example/b.m3u8", parse("FOXTV", "x", two));
        assertNull(parse("M3U8", "x", two));
        // A script that ends with the address gives no URL instead of an exception.
        assertEquals("", parse("GENERAL", "x", "<script>// http://one.example/a.m3u8</script>"));
    }

    @Test
    public void otherSitesTakeItFromThePageMarkupOrData() {
        // STARTV picks the <url> of the item named "Kral Pop Avrupa" for the channel named "Kral
        // Pop TV", with the surrounding newlines trimmed.
        String startv = "<item name=\"Kral Pop Avrupa\"><url>\nhttp://startv.example/kralpop.m3u8\n</url></item>";
        assertEquals("http://startv.example/kralpop.m3u8", parse("STARTV", "Kral Pop TV", startv));
        // STARTV_SERVICE reads the "Url" field of a JSON body. An empty body gives null.
        assertEquals("http://startv.example/service.m3u8", parse("STARTV_SERVICE", "x",
                "{\"Url\":\"http://startv.example/service.m3u8\"}"));
        assertNull(parse("STARTV_SERVICE", "x", ""));
        // A channel list page without the channel gives no address.
        Channel unlisted = new Channel(2, "CNN Türk", "", "http://list.example,cnnturk", null, "CANLITVIO", "x");
        assertEquals("", new LiveStreamParser(Jsoup.parse("<div class=\"list\"><ul><li><a href=\"/izle/x/\"><strong>x</strong></a></li></ul></div>"),
                unlisted, RuntimeEnvironment.getApplication()).getLiveStreamUrl());
        // HDTVLERNET takes the link's href, and BLOOMBERG the ht_stream_m3u8 field of the JSON in
        // data-ht.
        assertEquals("http://hdtvler.example/a.m3u8", parse("HDTVLERNET", "x",
                "<a href=\"http://hdtvler.example/a.m3u8\">izle</a>"));
        assertEquals("http://bloomberg.example/a.m3u8", parse("BLOOMBERG", "x",
                "<div data-ht='{\"ht_stream_m3u8\":\"http://bloomberg.example/a.m3u8\"}'></div>"));
        assertEquals("http://ntv.example/a.m3u8", parse("NTV", "x",
                "<div data-player-mobile=\"ntv.example/a.m3u8\"></div>"));
    }

    @Test
    public void eCanliTvIzleChannelPlaysThroughSearchPagesConnectorAndIframeWithTheRemoteSiteHeaders() throws Exception {
        // The userAgent and referrer entries come out as the User-Agent and Referer headers, and
        // X-Site is sent under its own name, as the checks at the end show.
        HashMap<String, ArrayList<KeyValueParams>> siteHeaders = new HashMap<>();
        siteHeaders.put("ECANLITVIZLE", new ArrayList<>(Arrays.asList(new KeyValueParams("userAgent", "SiteAgent/2.0", null),
                new KeyValueParams("referrer", ECANLI + "/tv", null), new KeyValueParams("X-Site", "1", null))));
        remote(siteHeaders);
        String m3u8 = "http://yayin.ecanli.example/trtcocuk.m3u8";
        try (LoopbackSites sites = new LoopbackSites()) {
            // The channel is only on search page 2. The connector page embeds an iframe, the
            // iframe page holds the playlist address, and the playlist is served with the HLS
            // content type.
            sites.html(ECANLI + "/page/1/", "<a title=\"Kanal 7\" href=\"/izle/kanal-7\">Kanal 7</a>")
                    .html(ECANLI + "/page/2/", "<a title=\"TRT Çocuk\" href=\"/izle/trt-cocuk\">TRT Çocuk</a>")
                    .html(ECANLI + "/embed.php?kanal=trt-cocuk", "<iframe src=\"/player/trt-cocuk.html\"></iframe>")
                    .html(ECANLI + "/player/trt-cocuk.html", "<script>var s = \"" + m3u8 + "\";</script>")
                    .page(m3u8, M3U8, "#EXTM3U\n");
            // Channel 7 has to reach playback as TRT Çocuk, which needs every page in the chain
            // above.
            PlayerTest.untilPlaying(PlayerTest.open(7), "TRT Çocuk");

            LoopbackSites.Request search = request(sites, ECANLI + "/page/2/");
            assertEquals("SiteAgent/2.0", search.header("User-Agent"));
            assertEquals(ECANLI + "/tv", search.header("Referer"));
            assertEquals("1", search.header("X-Site"));
            // Each step sends the previous page as Referer: the connector gets the channel's /izle
            // page, and the iframe page gets the connector address.
            assertEquals(ECANLI + "/izle/trt-cocuk", request(sites, ECANLI + "/embed.php?kanal=trt-cocuk").header("Referer"));
            assertEquals(ECANLI + "/embed.php?kanal=trt-cocuk", request(sites, ECANLI + "/player/trt-cocuk.html").header("Referer"));
        }
    }

    @Test
    public void eCanliTvIzleWithoutSiteHeadersFollowsTheConnectorsRedirectToTheNewHost() throws Exception {
        // With no site headers, the search request gets a fixed default Referer and
        // Upgrade-Insecure-Requests set to 1.
        remote(null);
        try (LoopbackSites sites = new LoopbackSites()) {
            // The page's host is longer than the connector's, and the connector moved to a new host.
            String moved = "http://ecanli2.example/embed.php?kanal=trt-cocuk&yayin=2";
            sites.html(ECANLI + "/page/1/", "<a title=\"TRT Çocuk\" href=\"http://www.ecanli.example/izle/trt-cocuk/\">TRT Çocuk</a>")
                    .redirect(ECANLI + "/embed.php?kanal=trt-cocuk&yayin=2", moved)
                    .html(moved, "<script>var s = 'http://yayin.ecanli2.example/trtcocuk2.m3u8';</script>");
            // The text after the comma is a stream number, which shows up as "&yayin=2" on the
            // connector address.
            Document page = StreamSiteConnector.connectSite(RuntimeEnvironment.getApplication(), "TRT Çocuk,2", "ECANLITVIZLE");

            assertEquals("http://yayin.ecanli2.example/trtcocuk2.m3u8", parse("ECANLITVIZLE", "TRT Çocuk", page));
            LoopbackSites.Request search = request(sites, ECANLI + "/page/1/");
            assertEquals("https://www.ecanlitvizle.live/tv", search.header("Referer"));
            assertEquals("1", search.header("Upgrade-Insecure-Requests"));
            // The last request is the one to the redirect target. Its Referer is the channel page
            // rebuilt on the new host with the stream number added as a path part.
            LoopbackSites.Request retry = sites.requests.get(sites.requests.size() - 1);
            assertEquals(moved, retry.url);
            assertEquals("http://ecanli2.example/izle/trt-cocuk/2/", retry.header("Referer"));
        }
    }
}

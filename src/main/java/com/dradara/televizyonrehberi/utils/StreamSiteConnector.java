package com.dradara.televizyonrehberi.utils;

import android.content.Context;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.KeyValueParams;
import com.dradara.televizyonrehberi.entity.RemoteParam;
import com.dradara.televizyonrehberi.parser.ECanliTvIzleParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches the page of a channel's stream site that LiveStreamParser reads. A stream URL with
 * comma-separated parts holds the page URL first; the other parts are for the parsers. Returns
 * null when the page cannot be loaded.
 */
public class StreamSiteConnector {

    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.190 Safari/537.36";

    public static Document connectSite(Context context, String streamUrl, String site) {
        HashMap<String, ArrayList<KeyValueParams>> siteHeaders = LogicForStreamObject.INSTANCE.getSiteHeaders();
        if (site.equals(context.getString(R.string.site_ecanlitvizle))) {
            return connectECanliTvIzle(streamUrl, siteHeaders);
        }
        try {
            Connection connection = Jsoup.connect(streamUrl.split(",")[0]);
            if (siteHeaders != null) {
                connection = SiteHeadersSetterKt.setSiteHeaders(connection, siteHeaders, site);
            } else {
                connection = connection.userAgent(USER_AGENT).ignoreContentType(true).timeout(10000);
            }
            return connection.get();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stream URL is the channel's title on the site's search pages, optionally "title,suffix".
     * The link found there leads to the connector page, whose redirects and iframes are followed.
     */
    private static Document connectECanliTvIzle(String title, HashMap<String, ArrayList<KeyValueParams>> siteHeaders) {
        HashMap<String, ArrayList<KeyValueParams>> headers = siteHeaders != null ? siteHeaders : new HashMap<String, ArrayList<KeyValueParams>>();
        String link = ECanliTvIzleParser.searchRealStreamURL(
                LogicForStreamObject.INSTANCE.getParam(RemoteParam.E_CANLI_TV_IZLE_SEARCH_BASE_URL), 1,
                ECanliTvIzleParser.getReferrer("ECANLITVIZLE", headers),
                ECanliTvIzleParser.getUserAgent("ECANLITVIZLE", headers), title);
        if (link == null || link.isEmpty()) {
            return null;
        }
        if (!link.startsWith("http")) {
            link = LogicForStreamObject.INSTANCE.getParam(RemoteParam.E_CANLI_TV_IZLE_BASE_URL) + link;
        }
        return ECanliTvIzleParser.connectSite(link, title.contains(","));
    }
}

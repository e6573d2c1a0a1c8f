/*
 * Finds live stream pages and their m3u8 addresses on one site by fetching and scanning HTML with
 * jsoup. Every fetch takes one of two paths: when LogicForStreamObject has site header params,
 * connectionRemote builds the connection from them; otherwise connectionLocally sends fixed
 * browser-like headers with the caller's referrer and user agent. searchRealStreamURL walks
 * numbered listing pages for a link with a given title, connectSite loads a channel page through
 * the connector URL, reloads it once if its base URI moved to another host, and follows iframes
 * when the page has no scripts, and getM3U8 pulls the stream address from a page's scripts. The
 * methods are static and keep no state; network errors are printed and turned into "" or null
 * instead of being thrown.
 */
package com.dradara.televizyonrehberi.parser;

import android.text.TextUtils;
import android.util.Log;

import com.dradara.televizyonrehberi.entity.KeyValueParams;
import com.dradara.televizyonrehberi.entity.RemoteParam;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.SiteHeadersSetterKt;
import com.dradara.televizyonrehberi.utils.Utilities;
import com.google.android.gms.common.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ECanliTvIzleParser {

    /**
     * Tries the listing pages connectorURL + index + "/" for each index up to 13, recursing with
     * index + 1 while a page has no matching link. Starting at 12, it fetches page 12, then page
     * 13, then stops with "" at 14. An IOException on any page ends the whole search with "",
     * because each frame catches its own failure and the frames above just return that value.
     */
    public static String searchRealStreamURL(String connectorURL, int index, String referrer, String userAgent, String title){
        String realStreamUrl = "";
        if(index < 14) {
            try {
                String connectUrl = connectorURL + index + "/";
                HashMap<String, ArrayList<KeyValueParams>> siteHeaderParams = LogicForStreamObject.INSTANCE.getSiteHeaders();

                Connection connection;
                Document docChannel;
                // The header map is read on every call, so the choice between remote and local
                // headers follows whatever LogicForStreamObject holds at that moment.
                if (siteHeaderParams != null ) {
                    connection = connectionRemote(connectUrl, siteHeaderParams);
                    docChannel = connection.get();
                }
                else {
                    docChannel = connectionLocally(connectUrl, referrer, userAgent);
                }
                realStreamUrl = getRealStreamURL(docChannel, title);

                if (!TextUtils.isEmpty(realStreamUrl)) {
                    return realStreamUrl;
                }
                index++;
                // The recursion depth is bounded by 14 minus the starting index.
                realStreamUrl = searchRealStreamURL(connectorURL, index, referrer, userAgent, title);
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        return realStreamUrl;
    }

    /**
     * Passes the map and the site key "ECANLITVIZLE" to setSiteHeaders without fetching; callers
     * add a referrer where they need one and then call get.
     */
    private static Connection connectionRemote(String connectorURL, HashMap<String, ArrayList<KeyValueParams>> params) {
        return SiteHeadersSetterKt.setSiteHeaders(Jsoup.connect(connectorURL), params, "ECANLITVIZLE");
    }

    /**
     * Unlike connectionRemote this fetches at once, with a 10 second timeout, and throws
     * IOException on failure.
     */
    private static Document connectionLocally(String connectorURL, String referrer, String userAgent) throws IOException {
        return Jsoup.connect(connectorURL)
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .header("Accept-Encoding", "gzip, deflate, sdch")
                .header("Accept-Language", "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4")
                .header("Upgrade-Insecure-Requests", "1")
                .referrer(referrer)
                .userAgent(userAgent)
                .timeout(10 * 1000)
                .get();
    }

    /**
     * A title "Name,2" searches for the title attribute "Name", and a matching href "/izle/name/"
     * gives "/izle/name/2/". Text after a second comma is ignored. Without a comma the href is
     * returned as it is.
     */
    private static String getRealStreamURL(Document document, String title) {
        List<Element> elements;
        if(title.contains(",")) {
            elements = document.getElementsByAttributeValue("title", title.split(",")[0]);
        } else {
            elements = document.getElementsByAttributeValue("title", title);
        }

        String realStreamURL = "";
        // Stays "" when no element with that title has a non-empty href; the first one that has
        // one wins.
        if (null != elements) {
            for (Element element: elements) {
                String attr = element.attr("href");
                if (!TextUtils.isEmpty(attr)) {
                    if(title.contains(",")) {
                        realStreamURL = attr + title.split(",")[1] + "/";
                    } else {
                        realStreamURL = attr;
                    }
                    break;
                }
            }
        }
        return realStreamURL;
    }

    /**
     * Appends the last path segment of url to the connector base. With hasLink and at least three
     * segments, it appends "second-last&yayin=last" instead, so ".../a/b" gives "a&yayin=b".
     * Returns null on IOException.
     */
    public static Document connectSite(String url, boolean hasLink) {
        // Java's split drops trailing empty strings, so an address ending in "/" gives the same
        // segments as one without it, and "/" alone gives no segments, so the method returns null.
        String[] splittedURL = url.split("/");
        int length = splittedURL.length;
        if(length > 0) {
            String link = null;
            try {
                link = hasLink && length > 2 ? splittedURL[length - 2] + "&yayin=" + splittedURL[length - 1] : splittedURL[length - 1];
                String connectorURL = LogicForStreamObject.INSTANCE.getParam(RemoteParam.E_CANLI_TV_IZLE_CONNECTOR_URL) + link;

                Connection connection;
                Document doc;
                HashMap<String, ArrayList<KeyValueParams>> siteHeaderParams = LogicForStreamObject.INSTANCE.getSiteHeaders();
                if (siteHeaderParams != null ) {
                    connection = connectionRemote(connectorURL, siteHeaderParams);
                    connection.referrer(url);
                    doc = connection.get();
                }
                else {
                    doc = connectionLocally(connectorURL, url, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
                }
                // A base URI that the connector URL no longer starts with means the page came from
                // another address, and the request is repeated once against its host.
                if (!connectorURL.startsWith(doc.baseUri())) {
                    // Redirected to another host: swap the scheme and host part for the new base URI and reload
                    int counter = 0;
                    for (int i = 0; i < connectorURL.length(); i++) {
                        char c = connectorURL.charAt(i);
                        if (c == '/') {
                            counter++;
                        }
                        if (counter == 3) {
                            // Each address keeps its own path; only its scheme and host become
                            // those of the base URI.
                            String newHost = doc.baseUri().replaceFirst("^([^/]*//[^/]*).*$", "$1");
                            connectorURL = newHost + connectorURL.substring(i);
                            // The referrer gets the same new scheme and host, so it matches the
                            // reloaded address.
                            url = url.replaceFirst("^[^/]*//[^/]*", newHost);
                            if (siteHeaderParams != null) {
                                Connection redirectedConnection = connectionRemote(connectorURL, siteHeaderParams);
                                redirectedConnection.referrer(url);
                                // The reloaded page is returned as it is, without the iframe step
                                // below.
                                return redirectedConnection.get();
                            }
                            doc = connectionLocally(connectorURL, url, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
                            return doc;
                        }
                    }
                    // A connector URL with fewer than three slashes has no path to keep, so the
                    // first page is returned.
                    return doc;
                }
                List<Element> elements = doc.getElementsByTag("script");
                // Only a page without any script tag is followed through its iframes.
                if (CollectionUtils.isEmpty(elements)) {
                    doc = findEndIFrame(doc, connectorURL, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
                }
                return doc;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Follows the first iframe of each page that has no script tag, recursing until a page has
     * scripts or has no iframe, and returns that page.
     */
    private static Document findEndIFrame(Document doc, String site, String userAgent) {
        List<Element> elements = doc.getElementsByTag("script");
        try {
            if (CollectionUtils.isEmpty(elements)) {
                List<Element> iFrames = doc.getElementsByTag("iframe");
                if (CollectionUtils.isEmpty(iFrames)) {
                    return doc;
                }
                String link = iFrames.get(0).attr("src");
                // The src is appended to the base URL param, so it is treated as a path relative
                // to that base.
                String connectUrl = LogicForStreamObject.INSTANCE.getParam(RemoteParam.E_CANLI_TV_IZLE_BASE_URL) + link;
                Document iframePage;
                HashMap<String, ArrayList<KeyValueParams>> siteHeaderParams = LogicForStreamObject.INSTANCE.getSiteHeaders();
                if (siteHeaderParams != null ) {
                    Connection iframeConnection = connectionRemote(connectUrl, siteHeaderParams);
                    iframeConnection.referrer(site);
                    iframePage = iframeConnection.get();
                }
                else {
                    iframePage = connectionLocally(connectUrl, site, userAgent);
                }
                return findEndIFrame(iframePage, connectUrl, userAgent);
            }
        } catch (IOException e) {
            // A failed fetch anywhere in the chain gives null, which connectSite then returns.
            return null;
        }
        return doc;
    }

    /**
     * Returns the address that globalM3U8Finder extracts from the first script whose first child
     * node contains ".m3u8", or "" when no script does.
     */
    static String getM3U8(Document document) {
        String streamingURL = "";
        List<Element> elements = document.getElementsByTag("script");

        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).childNodes().size() > 0) {
                String data = elements.get(i).childNode(0).toString().trim();
                // Every script checked is logged in full until a match is found.
                Log.d("LiveStreamParser", data);
                if (data != null && !data.equals("") && data.contains(".m3u8")) {
                    streamingURL = Utilities.globalM3U8Finder(data);
                    break;
                }
            }
        }
        return streamingURL;
    }

    /**
     * The map must not be null. The first "userAgent" entry with a non-empty value for siteName
     * wins; a missing site, list or value falls back to the fixed browser string.
     */
    public static String getUserAgent(String siteName, HashMap<String, ArrayList<KeyValueParams>> siteHeaderParams) {
        if (siteHeaderParams.containsKey(siteName)) {
            ArrayList<KeyValueParams> headerParams = siteHeaderParams.get(siteName);
            if (headerParams != null) {
                for (KeyValueParams keyValueParams : headerParams) {
                    if ("userAgent".equals(keyValueParams.getKey())
                            && keyValueParams.getValue() != null
                            && !keyValueParams.getValue().isEmpty()) {
                        return keyValueParams.getValue();
                    }
                }
            }
        }
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36";
    }

    /**
     * Same lookup as getUserAgent, for the "referrer" key, falling back to a fixed address.
     */
    public static String getReferrer(String siteName, HashMap<String, ArrayList<KeyValueParams>> siteHeaderParams) {
        if (siteHeaderParams.containsKey(siteName)) {
            ArrayList<KeyValueParams> headerParams = siteHeaderParams.get(siteName);
            if (headerParams != null) {
                for (KeyValueParams keyValueParams : headerParams) {
                    if ("referrer".equals(keyValueParams.getKey())
                            && keyValueParams.getValue() != null
                            && !keyValueParams.getValue().isEmpty()) {
                        return keyValueParams.getValue();
                    }
                }
            }
        }
        return "https://www.ecanlitvizle.live/tv";
    }


}

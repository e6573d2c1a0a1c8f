/*
 * Extracts one channel's stream URL, usually an .m3u8 address, from an HTML page that jsoup has
 * already parsed. All the work happens in the constructor, and getLiveStreamUrl only returns the
 * result. The channel's site string is compared with site names held in Android string resources.
 * Two branches that match by substring delegate to CanliTvLiveParser.getM3U8, and a separate chain
 * that matches by exact equality picks a page-specific method. Most branches find the first script
 * that mentions ".m3u8" and cut the URL out between fixed text markers, or pass the text to
 * Utilities.globalM3U8Finder. Others read an attribute, parse JSON, or read a tag inside a named
 * element.
 */
package com.dradara.televizyonrehberi.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.utils.Utilities;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each instance parses one page once, in its constructor, so build a new parser for every page or
 * channel.
 */
public class LiveStreamParser {

    /**
     * Stays null unless a branch assigns it, so callers must handle null when the site is unknown
     * or no marker is found.
     */
    private String liveStreamUrl;

    /**
     * Base address passed to CanliTvLiveParser.getM3U8 by both substring-matched branches.
     */
    private static final String CANLITVIO_BASE = "http://www.livetvs.io";

    /**
     * Expects non-null arguments and a non-null site on the channel. Only
     * StringIndexOutOfBoundsException is caught here, so other runtime exceptions reach the
     * caller.
     */
    public LiveStreamParser(Document document, Channel currentChannel, Context context) {
        try {
            String param;
            String token;
            // Default element name for the startv branch, which is also the value kept for the
            // "TLC" channel.
            String startvName = "NTV Avrupa";
            // Matches only elements whose type attribute is exactly "text/javascript". Branches
            // that call getElementsByTag("script") also see scripts that have no such attribute.
            List<Element> jsArray = document.getElementsByAttributeValue("type", "text/javascript");

            // Matched with contains rather than equals. The stream URL must have at least two
            // comma-separated parts, and the second part is passed on.
            if (currentChannel.getSite().contains(context.getString(R.string.site_canlitvizle))) {
                String[] streamArray = currentChannel.getStreamUrl().split(",");
                liveStreamUrl = CanliTvLiveParser.getM3U8(document, streamArray[1], null, CANLITVIO_BASE);
            } else if (currentChannel.getSite().contains(context.getString(R.string.site_canlitvio))) {
                String[] streamArray = currentChannel.getStreamUrl().split(",");
                // A third part is a token. For "a,b,t", getM3U8 receives "b" and "t"; for "a,b" it
                // receives "b" and null.
                if (streamArray.length == 3) {
                    token = streamArray[2];
                    liveStreamUrl = CanliTvLiveParser.getM3U8(document, streamArray[1], token, CANLITVIO_BASE);
                } else {
                    liveStreamUrl = CanliTvLiveParser.getM3U8(document, streamArray[1], null, CANLITVIO_BASE);
                }
            }
            // This chain is separate from the one above, so a site matching both a substring
            // branch and an equals branch is handled twice, and the later assignment wins.
            if (currentChannel.getSite().equals(context.getString(R.string.site_webtv))) {
                for (int i = 0; i < jsArray.size(); i++) {
                    // Because this tests jsArray.size() > 1, a page with only one text/javascript
                    // script yields nothing. Only the first child node of each script is read.
                    if (jsArray.size() > 1 && jsArray.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // The URL sits between "src":" (7 characters) and the first "}],. A
                            // script containing "src":"\/\/host\/a.m3u8"}], gives \/\/host\/a.m3u8
                            // before unescaping.
                            int startIndex = jsCode.indexOf("\"src\":\"");
                            int endIndex = jsCode.indexOf("\"}],");
                            // These bounds keep substring from throwing when a marker is missing
                            // or the end marker comes before the start marker.
                            if (startIndex >= 0 && startIndex + 7 <= endIndex && endIndex <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 7, endIndex).replaceAll("\\\\", "");
                                if (!TextUtils.isEmpty(liveStreamUrl) && !liveStreamUrl.startsWith("http")) {
                                    liveStreamUrl = "http:" + liveStreamUrl;
                                }
                            }
                            // Stops at the first script that mentions .m3u8 even if the markers
                            // were not found, so later scripts are never tried.
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_kuretv))) {
                for (int i = 0; i < jsArray.size(); i++) {
                    if (jsArray.size() > 0 && jsArray.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // The start marker holds three spaces and is 9 characters long. The
                            // end marker includes a newline and fixed indentation, so the page's
                            // whitespace must match it exactly.
                            int startIndex = jsCode.indexOf("file:   '");
                            int endIndex = jsCode.indexOf("',\n            type:");
                            if (startIndex >= 0 && startIndex + 9 <= endIndex && endIndex <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 9, endIndex);
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_kanalb))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.size() > 0 && jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            int startIndex = jsCode.indexOf("file: \"");
                            // Adding 17, the length of "mylivestream.m3u8", moves the end past the
                            // file name, so the cut keeps it and stops just before the closing
                            // quote.
                            int endIndex = jsCode.indexOf("mylivestream.m3u8\",");
                            if (startIndex >= 0 && startIndex + 7 <= endIndex + 17 && endIndex + 17 <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 7, endIndex + 17);
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_kralmuzik))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.size() > 0 && jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // The URL lies between " : " (5 characters) and the first ";.
                            int startIndex = jsCode.indexOf("\" : \"");
                            int endIndex = jsCode.indexOf("\";");
                            if (startIndex >= 0 && startIndex + 5 <= endIndex && endIndex <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 5, endIndex);
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_startv))) {
                // Map the channel to the "name" attribute used in the page; TLC keeps the default
                if (currentChannel.getName().equals("NTV Avrupa")) {
                    startvName = currentChannel.getName();
                } else if (currentChannel.getName().equals("Kral TV")) {
                    startvName = currentChannel.getName();
                } else if (currentChannel.getName().equals("Kral Pop TV") || currentChannel.getName().equals("Kral World")) {
                    startvName = "Kral Pop Avrupa";
                } else if (!currentChannel.getName().equals("TLC")) {
                    startvName = "";
                }
                List<Element> startvElements = document.getElementsByAttributeValue("name", startvName);
                for (int i = 0; i < startvElements.size(); i++) {
                    if (startvElements.size() > 0 && startvElements.get(i).childNodes().size() > 0) {
                        // The whole element's HTML is searched, not its script text. The URL is
                        // read between <url> and </url>.
                        String html = startvElements.get(i).toString().trim();
                        if (html != null && !html.equals("")) {
                            int startIndex = html.indexOf("<url>");
                            int endIndex = html.indexOf("</url>");
                            if (startIndex >= 0 && startIndex + 5 <= endIndex && endIndex <= html.length()) {
                                // The regex \n strips newlines inside the tag, then trim removes
                                // surrounding spaces.
                                liveStreamUrl = html.substring(startIndex + 5, endIndex).replaceAll("\\n", "").trim();
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_startv_service))) {
                try {
                    // The first child node of the body holds JSON whose quotes arrive
                    // HTML-escaped as &quot;, so they are restored before parsing. An empty body
                    // leaves the URL unchanged, as a JSON error does.
                    String html = document.body().childNodes().get(0).toString();
                    html = html.replaceAll("&quot;", "\"").replaceAll("\n", "");
                    JSONObject object = new JSONObject(html);
                    // A missing "Url" key throws JSONException, which the catch below absorbs, so
                    // liveStreamUrl stays unchanged.
                    liveStreamUrl = object.getString("Url");
                } catch (JSONException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_canlitvcom))) {
                for (int i = 0; i < jsArray.size(); i++) {
                    if (jsArray.size() > 1 && jsArray.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // Cuts from file: " to the first ", in the script. If another ", comes
                            // earlier, the bounds check fails and nothing is assigned.
                            int startIndex = jsCode.indexOf("file: \"");
                            int endIndex = jsCode.indexOf("\",");
                            if (startIndex >= 0 && startIndex + 7 <= endIndex && endIndex <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 7, endIndex).replaceAll("\\\\", "");
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_lalegultv))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.size() > 1 && jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            int startIndex = jsCode.indexOf("file: \"");
                            // Adding 5, the length of ".m3u8", keeps the extension in the result,
                            // since the end index points at its dot.
                            int endIndex = jsCode.indexOf(".m3u8\"}");
                            if (startIndex >= 0 && startIndex + 7 <= endIndex + 5 && endIndex + 5 <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 7, endIndex + 5).replaceAll("\\\\", "");
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_kanal16))) {
                for (int i = 0; i < jsArray.size(); i++) {
                    // Unlike most branches, this one has no size check, so a single script is
                    // enough.
                    if (jsArray.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // window.location = " is 19 characters, and the cut ends after
                            // ".m3u8", just before the closing quote and semicolon.
                            int startIndex = jsCode.indexOf("window.location = \"");
                            int endIndex = jsCode.indexOf(".m3u8\";");
                            if (startIndex >= 0 && startIndex + 19 <= endIndex + 5 && endIndex + 5 <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 19, endIndex + 5).replaceAll("\\\\", "");
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_kanalz))) {
                for (int i = 0; i < jsArray.size(); i++) {
                    if (jsArray.size() > 1 && jsArray.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // <video src=" is 12 characters, and the cut runs to the end of the
                            // first .m3u8 followed by a quote.
                            int startIndex = jsCode.indexOf("<video src=\"");
                            int endIndex = jsCode.indexOf(".m3u8\"");
                            if (startIndex >= 0 && startIndex + 12 <= endIndex + 5 && endIndex + 5 <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 12, endIndex + 5).replaceAll("\\\\", "");
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_gostream))) {
                for (int i = 0; i < jsArray.size(); i++) {
                    if (jsArray.size() > 1 && jsArray.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // Same pattern as the other 7-character markers, but with single
                            // quotes: from file: ' to .m3u8',.
                            int startIndex = jsCode.indexOf("file: '");
                            int endIndex = jsCode.indexOf(".m3u8',");
                            if (startIndex >= 0 && startIndex + 7 <= endIndex + 5 && endIndex + 5 <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 7, endIndex + 5).replaceAll("\\\\", "");
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_hdtvlernet))) {
                // Searches the whole body's HTML rather than individual scripts, so URLs inside
                // markup are found too.
                String jsCode = document.body().toString().trim();
                if (!TextUtils.isEmpty(jsCode) && jsCode.contains(".m3u8")) {
                    liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_regiontv))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // Cuts from playStream(" (12 characters) to the first .m3u8. The
                            // second replaceAll then removes a fixed host prefix, and its pattern
                            // is a regex, so the dots match any character.
                            int startIndex = jsCode.indexOf("playStream(\"");
                            int endIndex = jsCode.indexOf(".m3u8");
                            if (startIndex >= 0 && startIndex + 12 <= endIndex + 5 && endIndex + 5 <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 12, endIndex + 5).replaceAll("\\\\", "").replaceAll("hdtvler.net@", "");
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_dailymotion))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // The rewrites below run in order on the found URL. For
                            // ".../manifest/video/abc.m3u8?a=1&bs=1", the result is
                            // ".../live/video/abc.m3u8?scheme=https&dvr=false&a=1" before the id
                            // swap.
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            liveStreamUrl = liveStreamUrl.replaceAll("\\\\", "");
                            // Replaces every "manifest" in the URL, not only in the path.
                            liveStreamUrl = liveStreamUrl.replaceAll("manifest", "live");
                            liveStreamUrl = liveStreamUrl.replaceAll("\\.m3u8\\?", ".m3u8?scheme=https&dvr=false&");
                            liveStreamUrl = liveStreamUrl.replaceAll("&bs=1", "");
                            // Takes the segment between the last "video/" and the first ".m3u8"
                            // and replaces it with a fixed id. For ".../video/abc123.m3u8?a=1",
                            // videoId is "abc123". replaceAll treats videoId as a regex and replaces
                            // every occurrence.
                            String videoId = liveStreamUrl.substring(liveStreamUrl.lastIndexOf("video/") + 6, liveStreamUrl.indexOf(".m3u8"));
                            liveStreamUrl = liveStreamUrl.replaceAll(videoId, "x31omum");
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_galatasaray))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // Takes the first script that mentions .m3u8 and leaves the URL as the
                            // finder returns it.
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_bursasportv))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // Same extraction as the 19-character window.location marker used in
                            // the earlier branch.
                            int startIndex = jsCode.indexOf("window.location = \"");
                            int endIndex = jsCode.indexOf(".m3u8\";");
                            if (startIndex >= 0 && startIndex + 19 <= endIndex + 5 && endIndex + 5 <= jsCode.length()) {
                                liveStreamUrl = jsCode.substring(startIndex + 19, endIndex + 5).replaceAll("\\\\", "");
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_ecanlitvizle))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        // Logs every non-empty script body at debug level, whether or not it has a
                        // stream.
                        Log.d("LiveStreamParser", jsCode);
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_foxtv))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        Log.d("LiveStreamParser", jsCode);
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            // There is no break here, so every matching script is parsed and the
                            // last match overwrites earlier ones.
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_tjk))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        Log.d("LiveStreamParser", jsCode);
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_bloomberg))) {
                try {
                    // Reads the first body element that has a data-ht attribute, whose value must
                    // be a JSON object containing "ht_stream_m3u8".
                    Element scriptElement = document.body().getElementsByAttribute("data-ht").get(0);
                    String html = scriptElement.attr("data-ht");
                    JSONObject object = new JSONObject(html);
                    liveStreamUrl = object.getString("ht_stream_m3u8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_flashtv))) {
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.size() > 1 && jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            if (!liveStreamUrl.contains("http:")) {
                                liveStreamUrl = "http:" + liveStreamUrl;
                            }
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_canlitvizlek))) {
                // Whole-body search, as in the earlier body-wide branch.
                String jsCode = document.body().toString().trim();
                if (!TextUtils.isEmpty(jsCode) && jsCode.contains(".m3u8")) {
                    liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_ocanlitvnet))) {
                // Generic first-match script scan, identical to the neighbouring branches apart
                // from the site it serves.
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        Log.d("LiveStreamParser", jsCode);
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_canlitele))) {
                // Same first-match scan, with debug logging of every script.
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        Log.d("LiveStreamParser", jsCode);
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_general))) {
                // Fallback scan for the general site setting. It uses the first script that
                // mentions .m3u8.
                Elements jsArray2 = document.getElementsByTag("script");
                for (int i = 0; i < jsArray2.size(); i++) {
                    if (jsArray2.get(i).childNodes().size() > 0) {
                        String jsCode = jsArray2.get(i).childNode(0).toString().trim();
                        Log.d("LiveStreamParser", jsCode);
                        if (jsCode != null && !jsCode.equals("") && jsCode.contains(".m3u8")) {
                            liveStreamUrl = Utilities.globalM3U8Finder(jsCode);
                            break;
                        }
                    }
                }
            } else if (currentChannel.getSite().equals(context.getString(R.string.site_ntv))) {
                // Uses only the first element that has data-player-mobile. jsoup's attr returns ""
                // for a missing attribute, so a missing token adds nothing.
                List<Element> players = document.getElementsByAttribute("data-player-mobile");
                if (!CollectionUtils.isEmpty(players)) {
                    token = players.get(0).attr("data-player-token");
                    param = players.get(0).attr("data-player-mobile");
                    if (param != null) {
                        if (param.startsWith("//")) {
                            param = "http:" + param;
                        } else if (!param.startsWith("http")) {
                            param = "http://" + param;
                        }
                    }
                    liveStreamUrl = param + token;
                }
            }
            // Logs the final value, which is "null" when no branch assigned it.
            Log.d("LiveStreamParser", "Stream: " + liveStreamUrl);
        } catch (StringIndexOutOfBoundsException sbe) {
            sbe.printStackTrace();
        }
    }

    /**
     * Returns the value computed during construction. It is null when extraction found nothing.
     */
    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }
}

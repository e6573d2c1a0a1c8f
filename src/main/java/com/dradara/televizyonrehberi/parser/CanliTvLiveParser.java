package com.dradara.televizyonrehberi.parser;

import android.text.TextUtils;

import com.dradara.televizyonrehberi.utils.Utilities;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Static helpers that pull a playable stream address out of channel list pages.
 */
public class CanliTvLiveParser {

    /**
     * Uses the first element whose data-uri equals tagName and its first link. Returns null when
     * either of them is missing or the href is empty.
     */
    public static String getRealStreamURL(Document doc, String tagName, String baseUrl) {
        /*
        <div class="list channel_name" data-uri="tayyaredemedu20" data-id="3" data-rating="4.98">
            <a class="efect" href="/izle/3/tayyaredemedu20/1/" title="TayyareDeMedu 2.0 canli izle">
        */
        List<Element> streamURLRaw = doc.getElementsByAttributeValue("data-uri", tagName);
        if (streamURLRaw != null && streamURLRaw.size() > 0 ) {
            List<Element> aList = streamURLRaw.get(0).getElementsByTag("a");
            if (aList != null && aList.size() > 0 ) {
                String href = aList.get(0).attr("href");
                if(!TextUtils.isEmpty(href)){
                    return baseUrl + href.substring(href.indexOf("/izle"));
                }
            }
        }
        return null;
    }

    /**
     * Scans the li items of the first "list" element for one whose first strong text equals
     * channelName, ignoring case. It loads that item's link under streamHost and takes the address
     * from the first script that mentions ".m3u8".
     */
    public static String getM3U8(Document doc, String channelName, String intoURL, String streamHost) {
        String m3u8Url = "";
        //getting the  1 st URL List from Previous Parser
        List<Element> listItems = doc.getElementsByClass("list").get(0).getElementsByTag("li");
        if (listItems != null && listItems.size() > 0) {
            //Loop Start
            for (int i = 0; i < listItems.size(); i++) {
                List<Element> strongElements = listItems.get(i).getElementsByTag("strong");
                if (strongElements != null && !strongElements.isEmpty()) {
                    if(channelName.equalsIgnoreCase(strongElements.get(0).text())) {
                        //find "a" tag
                        List<Element> links = listItems.get(i).getElementsByTag("a");
                        if (links != null && links.size() > 0) {
                            String link = links.get(0).attr("href");
                            if (!TextUtils.isEmpty(link)) {
                                try {
                                    // The timeout is 10 seconds. An IOException is only printed,
                                    // and the result stays empty.
                                    Document streamPage = Jsoup.connect(streamHost + link).timeout(10 * 1000).get();
                                    List<Element> scriptElements = streamPage.getElementsByTag("script");
                                    for(int j = 0 ; j < scriptElements.size() ; j ++){
                                        if (scriptElements.size() > 0 && scriptElements.get(j).childNodes().size() > 0) {
                                            String data = scriptElements.get(j).childNode(0).toString().trim();
                                            if (data != null) {
                                                if (!data.equals("") && data.contains(".m3u8")) {
                                                    m3u8Url = Utilities.globalM3U8Finder(data);
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        // A scheme-relative address gets https. An empty result, when nothing was found, stays empty.
        if(!m3u8Url.isEmpty() && !m3u8Url.startsWith("http")) {
            m3u8Url = "https:" + m3u8Url;
        }
        return m3u8Url;
    }
}

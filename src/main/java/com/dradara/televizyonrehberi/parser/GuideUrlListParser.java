/*
 * Collects the href of the first link in each "tv-channels-item" element, in page order and
 * skipping empty ones. newInstance fetches the page at guide_base_url and parses it. findGuideUrl
 * picks one of the collected links by substring and prefixes base_url to it.
 */
package com.dradara.televizyonrehberi.parser;

import android.content.Context;
import android.text.TextUtils;

import com.dradara.televizyonrehberi.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GuideUrlListParser {

    private List<String> guideUrls;

    public GuideUrlListParser(Document doc) {
        guideUrls = new ArrayList<>();
        List<Element> guideUrlsRaw = doc.getElementsByClass("tv-channels-item");
        for (Element item : guideUrlsRaw) {
            List<Element> aList = item.getElementsByTag("a");
            if(aList != null && aList.size() > 0 ) {
                String guideUrl = aList.get(0).attr("href");
                if(!TextUtils.isEmpty(guideUrl)){
                    guideUrls.add(guideUrl);
                }
            }
        }
    }

    public static GuideUrlListParser newInstance(Context context){
        try {
            String url = context.getString(R.string.guide_base_url);
            // Uses jsoup's default connection settings, with no extra headers or timeout.
            Document doc = Jsoup.connect(url).get();
            return new GuideUrlListParser(doc);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null on a failed fetch and must check for it.
            return null;
        }
    }

    public static String findGuideUrl(Context context, List<String> guideUrls, String findStr){
        if(guideUrls != null && guideUrls.size() > 0) {
            for (String guideUrl : guideUrls) {
                // Plain substring match, first hit wins: with "trt" both "/trt1" and "/trt-haber"
                // match, and whichever comes first in the page is returned.
                if(!TextUtils.isEmpty(guideUrl) && guideUrl.contains(findStr)){
                    return context.getString(R.string.base_url) + guideUrl;
                }
            }
        }
        // A null or empty list, or no match, also gives null.
        return null;
    }

    public List<String> getGuideUrls() {
        return guideUrls;
    }
}

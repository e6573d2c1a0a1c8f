/*
 * Builds a list of Program objects for one channel from a parsed HTML schedule page, all inside
 * the constructor. Each element with the default-list-item class is read for title, start and end
 * times, category, description, image and link, keeping the defaults when a part is missing. Every
 * program gets the same start-of-today date, plus an end date of 23:59:59 today that moves one day
 * later when the start hour is greater than the end hour. Callers read the result through
 * getProgramList.
 */
package com.dradara.televizyonrehberi.parser;

import android.content.Context;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.DateUtil;
import com.dradara.televizyonrehberi.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ProgramListParser {

    private List<Program> programList = new ArrayList<Program>();

    public ProgramListParser(Document doc, int channelID, Context context) {

        List<Element> programListElement = doc.getElementsByClass("default-list-item");
        // Converts an hour count into milliseconds, for example 3 gives 3 * 60 * 60 * 1000 =
        // 10,800,000.
        int zoneOffset = DateUtil.getTurkishGMTInt() * 60 * 60 * 1000;

        Calendar date = Calendar.getInstance();
        date.set(Calendar.ZONE_OFFSET, zoneOffset);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        // This single midnight value is shared as the date of every program built below.
        Date today = date.getTime();

        for (int i = 0; i < programListElement.size(); i++) {
            // Defaults are reset for every item so nothing carries over from the previous one
            String startTime = "00:00";
            String endTime = "01:00";
            String name = "";
            String category = "";
            String description = "";
            String imgSrc = "";
            String link = "";

            Element listItem = programListElement.get(i);

            List<Element> aTagList = listItem.getElementsByTag("a");
            if (aTagList != null && !aTagList.isEmpty()) {
                Element aTagItem = aTagList.get(0);

                List<Element> flowCardColElements = aTagItem.getElementsByClass("flow-card-col");
                // Fields are only filled when the link holds at least two flow-card-col elements;
                // otherwise the item is still added, carrying the defaults.
                if (flowCardColElements != null && flowCardColElements.size() >= 2) {
                    Element flowCardCol = flowCardColElements.get(1);

                    List<Element> elementTitleElements = aTagItem.getElementsByClass("flow-card-title");
                    if (elementTitleElements != null && !elementTitleElements.isEmpty()) {
                        Element elementTitle = elementTitleElements.get(0);
                        name = elementTitle.text().trim();
                    } else {
                        name = "";
                    }

                    List<Element> elementInfoElements = aTagItem.getElementsByClass("flow-card-info");
                    if (elementInfoElements != null && !elementInfoElements.isEmpty()) {
                        for (int j = 0; j < elementInfoElements.size(); j++) {
                            Element elementInfo = elementInfoElements.get(j);
                            if (elementInfo != null) {
                                if (j == 0) {
                                    // Times are cut from fixed character positions (6 to 11 and 14
                                    // to 19), so info text shorter than 20 characters throws
                                    // StringIndexOutOfBoundsException and stops the whole parse.
                                    startTime = elementInfo.text().substring(6, 12).trim();
                                    endTime = elementInfo.text().substring(14, 20).trim();
                                }
                                if (j == 1) {
                                    // The position in the list decides the meaning: the second
                                    // info element is the category after skipping four characters,
                                    // and the third is the description after skipping five.
                                    category = elementInfo.text().substring(4).trim();
                                }
                                if (j == 2) {
                                    description = elementInfo.text().substring(5).trim();
                                }
                            }
                        }
                    }

                    // The href is appended to a fixed host prefix, so a relative path is expected.
                    link = "http://www.hurriyet.com.tr" + aTagItem.attr("href");

                    List<Element> flowCardMediaElements = aTagItem.getElementsByClass("flow-card-media");
                    if (flowCardMediaElements != null && !flowCardMediaElements.isEmpty()) {
                        Element flowCardMedia = flowCardMediaElements.get(0);

                        List<Element> imgElements = flowCardMedia.getElementsByTag("img");
                        if (imgElements != null && !imgElements.isEmpty()) {
                            Element imgElement = imgElements.get(0);
                            imgSrc = imgElement.attr("src");
                            // A protocol-relative source beginning with // becomes an https:
                            // address; an absolute http or https source is kept as is.
                            if (!imgSrc.startsWith("http")) {
                                imgSrc = "https:" + imgSrc;
                            }
                        } else {
                            imgSrc = "";
                        }
                    } else {
                        imgSrc = "";
                    }
                }
            }

            // Only the text before the colon is used, so "23:30" gives "23"; the defaults give 0
            // and 1.
            int startHour = Utilities.formatHourForInt(startTime.split(":")[0]);
            int endHour = Utilities.formatHourForInt(endTime.split(":")[0]);

            Calendar dateBitis = Calendar.getInstance();
            dateBitis.set(Calendar.ZONE_OFFSET, zoneOffset);
            dateBitis.set(Calendar.HOUR_OF_DAY, 23);
            dateBitis.set(Calendar.MINUTE, 59);
            dateBitis.set(Calendar.SECOND, 59);
            Date bitisDate = dateBitis.getTime();

            // A program running past midnight, such as 23:00 to 01:00, has 23 > 1, so its end date
            // moves to 23:59:59 of the next day; equal hours keep today.
            if (startHour > endHour) {
                Calendar dateBitis2 = Calendar.getInstance();
                dateBitis2.setTime(bitisDate);
                dateBitis2.add(Calendar.DAY_OF_MONTH, 1);
                bitisDate = dateBitis2.getTime();
            }

            // The channel is looked up again for every item, and the same channelID is used each
            // time.
            DbHelper dbHelper = DbHelper.getInstance(context.getApplicationContext());
            Program program = new Program(name, today, startTime, endTime, category, description, null, imgSrc, link, dbHelper.findChannelByID(channelID), bitisDate);
            programList.add(program);
        }
    }


    public List<Program> getProgramList() {
        return programList;
    }

    /**
     * Replaces the stored list outright, so later getProgramList calls return the new list.
     */
    public void setProgramList(List<Program> programList) {
        this.programList = programList;
    }
}

/*
 * Finds the description of one program and refreshes the stored programs of its channel along the
 * way. The constructor does all the work, with blocking network calls: it locates the channel's
 * guide link through GuideUrlListParser, parses that page with ProgramListParser, and picks the
 * entry with the same name and start hour. That entry's detail page supplies the text of the first
 * element whose class ends with "program-detail-info". The result is read through getDefinition
 * and is the no_description string whenever no text was found.
 */
package com.dradara.televizyonrehberi.parser;

import android.content.Context;
import android.text.TextUtils;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ProgramDetailParser {
    /**
     * Holds the no_description string unless a non-empty detail text was read.
     */
    private String definition;

    public ProgramDetailParser(Program program, Context context) {
        try {
            // Set before any fetch, so every early exit or failure still leaves a readable value.
            definition = context.getResources().getString(R.string.no_description);
            DbHelper dbHelper = DbHelper.getInstance(context.getApplicationContext());

            GuideUrlListParser guideUrlListParser = GuideUrlListParser.newInstance(context);
            if(guideUrlListParser != null) {
                List<String> guideUrls = guideUrlListParser.getGuideUrls();
                if (guideUrls != null && guideUrls.size() > 0) {
                    String channelUrl = GuideUrlListParser.findGuideUrl(context, guideUrls, program.getChannel().getGuideUrl());
                    Document doc = Jsoup.connect(channelUrl).get();

                    ProgramListParser programListParser = new ProgramListParser(doc, program.getChannel().getId(), context);
                    List<Program> programs = programListParser.getProgramList();
                    for (int i = 0, len = programs.size(); i < len; i++) {
                        Program parsedProgram = programs.get(i);
                        // Both name and start hour must match exactly, case included; the first
                        // match ends the loop.
                        if (parsedProgram.getName().equals(program.getName()) && parsedProgram.getStartHour().equals(program.getStartHour())) {

                            Document detailPage = Jsoup.connect(parsedProgram.getHref()).get();
                            List<Element> detailList = detailPage.getElementsByAttributeValueEnding("class", "program-detail-info");
                            if (detailList != null && detailList.size() > 0) {
                                Element detailElement = detailList.get(0);
                                if (detailElement != null) {
                                    definition = detailElement.text();
                                    // An element with empty text falls back to the default string.
                                    if (TextUtils.isEmpty(definition)) {
                                        definition = context.getResources().getString(R.string.no_description);
                                    }
                                    // Stored on the parsed program so the savePrograms call below
                                    // writes the description together with it.
                                    parsedProgram.setDefinition(definition);
                                    break;
                                }
                            }
                        }
                    }
                    // All parsed programs replace the stored ones, including the one given a
                    // definition, even when no program matched. A failed fetch before this point
                    // keeps the stored programs.
                    dbHelper.deleteProgramsByChannel(program.getChannel().getId());
                    dbHelper.savePrograms(programs, context);
                }
            }
        } catch (IOException e) {
            // A failure during the detail fetch skips the delete and save and leaves the default
            // description.
            e.printStackTrace();
        }
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}

/*
 * Builds the program list of a category page from the links inside the first element whose class
 * attribute ends with "category-list". The links go to DbHelper, which returns the stored programs
 * that match them. The result is read through getProgramList.
 */
package com.dradara.televizyonrehberi.parser;

import android.content.Context;
import android.util.Log;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CategoryListParser {
    private List<Program> programList = new ArrayList<>();

    public CategoryListParser(Document document, Context context) {
        List<Element> elements = document.getElementsByAttributeValueEnding("class", "category-list");
        // A page without such an element yields an empty link list, which is still passed to
        // DbHelper.
        List<Element> elementList = elements.size() > 0 ? elements.get(0).getElementsByAttribute("href") : new ArrayList<Element>();
        DbHelper dbHelper = DbHelper.getInstance(context.getApplicationContext());
        programList = dbHelper.findProgramsByHrefStartHourName(elementList);
        // The two logs differ: the first counts links on the page, the second the programs
        // DbHelper matched to them.
        Log.d("CategoryListParser", String.format("%d programs parsed", elementList.size()));
        Log.d("CategoryListParser", String.format("%d programs found", programList.size()));
    }

    public List<Program> getProgramList() {
        return programList;
    }

    public void setProgramList(List<Program> programList) {
        this.programList = programList;
    }
}

/*
 * Calls ProgramListParser, DbHelper and the current-program helpers directly, with no activity. It
 * checks how a program card's fields and dates are read, including a card that crosses midnight
 * and an empty card. It also checks that a stored guide dated a day back is thrown away and that
 * programs already over give no current program. Finally it checks the total length of a program
 * running past midnight.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.lazyadapter.CurrentProgramsAdapter;
import com.dradara.televizyonrehberi.parser.ProgramListParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.Singleton;
import com.dradara.televizyonrehberi.utils.Utilities;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {

    /**
     * The Robolectric application serves as the Context for the parser, database and formatters.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /**
     * Parses one card from GuidePages.item, named "P" and linking "/p", for the given channel id
     * and times.
     */
    private List<Program> parse(int channelId, String[] time) {
        return new ProgramListParser(Jsoup.parse(GuidePages.item(time, "P", "/p")), channelId, app).getProgramList();
    }

    @Test
    public void programCardsAreReadAtTheirOffsetsWithDefaultsAndTheMidnightCrossing() {
        AppRun.deviceZone("Europe/Istanbul");
        // The first card's image address is made protocol-relative, "//img.example/y". The
        // trailing empty div is a card with no content at all.
        String page = GuidePages.item(new String[]{"21:00", "22:30"}, "Yarışma", "/y").replace("http://img", "//img")
                + GuidePages.item(new String[]{"23:30", "01:00"}, "Gece", "/g") + "<div class=\"default-list-item\"></div>";
        List<Program> programs = new ProgramListParser(Jsoup.parse(page), 2, app).getProgramList();
        Program show = programs.get(0);
        // The protocol-relative image comes back with https. The link is SITE + "/y". No
        // definition is read from the card, so it stays null.
        assertEquals(Arrays.asList("Yarışma", "21:00", "22:30", "Dizi", "Yarışma özeti", null, "https://img.example/y", GuidePages.SITE + "/y", 2),
                Arrays.asList(show.getName(), show.getStartHour(), show.getEndHour(), show.getCategory(), show.getSummary(),
                        show.getDefinition(), show.getImg(), show.getHref(), show.getChannel().getId()));
        SimpleDateFormat day = Singleton.getGeneralDateFormat(app);
        String today = day.format(new Date());
        String tomorrow = day.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000));
        // A card ending after its start, 21:00 to 22:30, starts and ends on today's date.
        assertEquals(Arrays.asList(today, today), Arrays.asList(day.format(show.getDate()), day.format(show.getEndDate())));
        Program night = programs.get(1);
        // 23:30 to 01:00 ends at an earlier hour than it starts, so its end date moves to
        // tomorrow.
        assertEquals(Arrays.asList(today, tomorrow), Arrays.asList(day.format(night.getDate()), day.format(night.getEndDate())));
        Program bare = programs.get(2);
        // The empty card gets empty strings and default hours of 00:00 to 01:00.
        assertEquals(Arrays.asList("", "00:00", "01:00", "", "", ""),
                Arrays.asList(bare.getName(), bare.getStartHour(), bare.getEndHour(), bare.getCategory(), bare.getImg(), bare.getHref()));
    }

    @Test
    public void yesterdaysGuideIsDroppedAndEndedProgramsGiveNoCurrentOne() {
        AppRun.deviceZone("Europe/Istanbul");
        DbHelper db = DbHelper.getInstance(app);
        // Right after a fresh process channel 3 has no stored guide, so it needs a parse.
        assertTrue(db.isThereANeedOfParse(3, app));
        List<Program> old = parse(3, new String[]{"10:00", "11:00"});
        // Moving the program's date back by 24 hours makes the saved guide yesterday's. It still
        // needs a parse afterwards, and no programs are returned for the channel.
        old.get(0).getDate().setTime(old.get(0).getDate().getTime() - 24 * 3600 * 1000);
        db.savePrograms(old, app);
        assertTrue(db.isThereANeedOfParse(3, app));
        assertTrue(db.findProgramsByChannel(db.findChannelByID(3), app).isEmpty());

        // A 00:00 to 00:00 program is already over, so channel 8 has no current program and the
        // position falls back to 0.
        List<Program> ended = db.savePrograms(parse(8, new String[]{"00:00", "00:00"}), app);
        assertNull(Utilities.getCurrentProgramByChannelId(8, app));
        assertEquals(0, Utilities.getCurrentProgramPosition(ended, app));

        Program night = db.savePrograms(parse(4, new String[]{"23:00", "01:00"}), app).get(0);
        // 23:00 to 01:00 counts as 120 minutes even though the end hour is lower than the start.
        assertEquals(120, new CurrentProgramsAdapter(app, null).calculateTotalTime(night));
    }
}

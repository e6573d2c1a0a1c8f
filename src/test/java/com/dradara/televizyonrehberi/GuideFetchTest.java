/*
 * Checks that starting the app fetches the guide index and each channel's page from LoopbackSites
 * and fills the now-on-air tab. Each row shows a program name, the minutes left and a progress
 * bar. Clicking a row opens the detail screen, an alert or the player, depending on what the row
 * holds.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.fragment.ScreenSlideChannelsPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalTime;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class GuideFetchTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        // GuidePages writes times on the Istanbul clock, so the device zone must match for the
        // parsed hours to compare with now.
        AppRun.deviceZone("Europe/Istanbul");
    }

    @Test
    public void fetchAtStartFillsTheNowOnAirTabWhoseRowsOpenDetailStreamOrAlert() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            String[] onAir = GuidePages.onAir();
            sites.html(GuidePages.INDEX, GuidePages.index("kanal-d", "trt-spor", "ntv"));
            sites.html(GuidePages.channelUrl("kanal-d"), GuidePages.item(onAir, "Haber Bülteni", "/k"));
            // Nothing on air yet: TRT Spor has no stream, NTV has one.
            sites.html(GuidePages.channelUrl("trt-spor"), GuidePages.item(GuidePages.later(), "Maç", "/t"));
            sites.html(GuidePages.channelUrl("ntv"), GuidePages.item(GuidePages.later(), "Gece", "/n"));

            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            // Tab 1 holds the now-on-air list that the rows below come from.
            main.tabhostChannels.setCurrentTab(1);
            ScreenSlideChannelsPageFragment page = AppRun.nowOnAir(main, 3);
            ListView list = main.findViewById(R.id.lvCurrentPrograms);
            View row = page.currentProgramsAdapter.getView(0, null, list);
            assertEquals("Haber Bülteni", ((TextView) row.findViewById(R.id.txtCurrentProgramName)).getText().toString());
            // A channel with nothing on air still gets a row, holding a placeholder program named
            // "-".
            assertEquals("-", ((Program) page.currentProgramsAdapter.getItem(1)).getName());
            String remaining = ((TextView) row.findViewById(R.id.txtRemainingTime)).getText().toString();
            // The text reads like "59 dk kaldı". The program ends an hour after the current
            // minute, so 58 to 60 allows for the clock turning over between building the page and
            // drawing the row.
            int left = Integer.parseInt(remaining.replace(" dk kaldı", ""));
            assertTrue(remaining, left >= 58 && left <= 60);
            // Adding 1440 and taking the remainder keeps a span that crosses midnight positive:
            // 23:30 to 00:30 gives -1380 + 1440 = 60 minutes. After midnight onAir starts at
            // 00:00, so the total can be under 120.
            long total = (Duration.between(LocalTime.parse(onAir[0]), LocalTime.parse(onAir[1])).toMinutes() + 1440) % 1440;
            // Progress is the elapsed share in whole percent: total 120 and left 59 give 61 * 100
            // / 120 = 50.
            assertEquals((total - left) * 100 / total, ((ProgressBar) row.findViewById(R.id.pbCurrentProgram)).getProgress());

            // The first row opens the detail activity, which carries the program under the extra
            // "programSelected".
            list.performItemClick(row, 0, 0);
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals("Haber Bülteni", ((Program) detail.getSerializableExtra("programSelected")).getName());
            // Row 1 is TRT Spor with nothing on air and gives the yesterday-program alert. Row 2
            // is NTV and starts PlayerActivity for a result.
            list.performItemClick(null, 1, 1);
            assertEquals(main.getString(R.string.alert_yesterdayprogram_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            list.performItemClick(null, 2, 2);
            assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }
}

/*
 * Tests the search screen opened from the main screen's search text. Typing filters the channel
 * suggestions, and a pick finishes the screen and starts either the channel's program list or, for
 * DMAX, a browser view of its stream page. Each pick is kept in a history list that opens the same
 * screen. A new SearchActivity is built from the same intent for each step, and the history
 * carries over between them through shared preferences. A second test checks the cap and the order
 * of the stored history.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /**
     * Reads each adapter item as a Channel, so it only fits adapters that hold channels.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Channel) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Types the text, waits for the suggestions, picks the one at position and returns what it starts. */
    private static Intent pick(SearchActivity search, String typed, List<String> suggestions, int position) {
        AutoCompleteTextView actSearch = search.findViewById(R.id.actSearch);
        actSearch.setText(typed);
        // Waits until the adapter shows exactly these names in this order, since the suggestions
        // are not ready when setText returns.
        AppRun.until(() -> names(actSearch.getAdapter()).equals(suggestions));
        // Calls the item listener directly with no parent or view; the position also serves as the
        // row ID.
        actSearch.getOnItemClickListener().onItemClick(null, null, position, position);
        assertTrue(search.isFinishing());
        return shadowOf(search).getNextStartedActivity();
    }

    private static void assertProgramList(Intent intent, String guide, int channelID) {
        assertEquals(ProgramListActivity.class.getName(), intent.getComponent().getClassName());
        // The link is the guide base URL plus the channel's guide slug and a slash, e.g.
        // trt-cocuk/.
        assertEquals("http://www.hurriyet.com.tr/tv-rehberi/" + guide + "/", intent.getStringExtra("link"));
        assertEquals(channelID, intent.getIntExtra("channelID", -1));
    }

    @Test
    public void suggestionsOpenTheProgramListOrTheStreamAndTheHistoryOpensTheSame() throws Exception {
        try (LoopbackSites sites = ChannelsTabTest.sitesWithGuideIndex()) {
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            // Waits for the guide URLs to be set before searching.
            AppRun.until(() -> MyApplication.guideUrls != null);
            // Drops the activities started so far, so the next one read is the search screen.
            shadowOf(main).clearNextStartedActivities();
            AppRun.clickText(main, R.string.search);
            Intent toSearch = shadowOf(main).getNextStartedActivity();

            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
            // Matching ignores case: "tRt" lists TRT Spor and TRT Çocuk, and position 1 picks TRT
            // Çocuk, channel 7.
            assertProgramList(pick(search, "tRt", Arrays.asList("TRT Spor", "TRT Çocuk"), 1), "trt-cocuk", 7);

            search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
            Intent browser = pick(search, "dm", Arrays.asList("DMAX"), 0);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://www.dmax.example/canli-izle", browser.getDataString());

            search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
            ListView history = search.findViewById(R.id.lvSearchHistory);
            // The most recent pick comes first: DMAX, then TRT Çocuk.
            assertEquals(Arrays.asList("DMAX", "TRT Çocuk"), names(history.getAdapter()));
            history.performItemClick(null, 1, 1);
            assertProgramList(shadowOf(search).getNextStartedActivity(), "trt-cocuk", 7);

            search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
            AppRun.clickText(search, R.string.back);
            assertTrue(search.isFinishing());
        }
    }

    @Test
    public void historyKeepsTheTenMostRecentFirst() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (int id = 1; id <= 12; id++) {
            // Adds IDs 1 to 12; with ten kept, IDs 1 and 2 drop out, leaving 12 down to 3.
            SharedPreferencesUtil.setSearchHistory(search, id);
        }
        // Adding 5 again moves it to the front rather than repeating it, giving [5, 12, 11, 10, 9,
        // 8, 7, 6, 4, 3]: still ten entries, stored as a JSON array of strings.
        SharedPreferencesUtil.setSearchHistory(search, 5);
        assertEquals("[\"5\",\"12\",\"11\",\"10\",\"9\",\"8\",\"7\",\"6\",\"4\",\"3\"]",
                SharedPreferencesUtil.getSharedPreferences(search).getString("searchHistory", null));
    }
}

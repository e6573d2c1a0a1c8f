/*
 * Tests the main screen's channel grid. It checks the names and emblems in bundled order, and
 * where a tap leads depending on whether the fetched guide index lists the channel and on the
 * channel's stream. It also checks the filter popup's category and favourites items.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class ChannelsTabTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /** The guide site's index page, linking the guide pages of the channels that have one. */
    static LoopbackSites sitesWithGuideIndex() throws IOException {
        // Six of the eight bundled channels are linked; DMAX and Kral Pop TV are left out, so they
        // have no guide.
        return new LoopbackSites().html(GuidePages.INDEX, GuidePages.index("kanal-d", "cnn-turk", "trt-spor", "tv2", "trt-cocuk", "ntv"));
    }

    /** Taps the channel at this grid position and returns what it starts. */
    static Intent tapChannel(ScreenSlideChannelsActivity main, int position) {
        // Cleared first so the returned intent comes from this tap and not from an earlier one.
        shadowOf(main).clearNextStartedActivities();
        ((GridView) main.findViewById(R.id.gvChannel)).performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the filter button, then the given item of its popup. */
    static void filter(ScreenSlideChannelsActivity main, int item) {
        AppRun.clickText(main, R.string.filter);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric shows no popup to tap, so the item goes straight to the popup's listener,
        // which must report it handled.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item)));
    }

    @Test
    public void gridShowsEmblemsAndATapOpensTheProgramListOrTheLiveStream() throws Exception {
        try (LoopbackSites sites = sitesWithGuideIndex()) {
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            // Waits for the start's index fetch, so the taps below see which channels have a
            // guide.
            AppRun.until(() -> MyApplication.guideUrls != null);
            GridView gridView = main.findViewById(R.id.gvChannel);
            assertEquals(AppRun.BUNDLED, AppRun.grid(main));
            View cell = gridView.getAdapter().getView(0, null, gridView);
            assertEquals("Kanal D", ((TextView) cell.findViewById(R.id.txtChannelName)).getText().toString());
            assertEquals(R.drawable.kanald_bok, emblem(cell));
            // TRT Spor, at position 2, shows the general television picture instead of an emblem
            // of its own.
            assertEquals(R.drawable.splash_television, emblem(gridView.getAdapter().getView(2, null, gridView)));

            Intent programList = tapChannel(main, 0);
            assertEquals(ProgramListActivity.class.getName(), programList.getComponent().getClassName());
            assertEquals("http://www.hurriyet.com.tr/tv-rehberi/kanal-d/", programList.getStringExtra("link"));
            // A guide channel opens its program list with its guide page link and its id; Kanal D,
            // first in the grid, has id 1.
            assertEquals(1, programList.getIntExtra("channelID", -1));

            // Kral Pop TV has no guide: its stream plays in the player.
            shadowOf(main).clearNextStartedActivities();
            gridView.performItemClick(null, 5, 5);
            ShadowActivity.IntentForResult player = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(PlayerActivity.class.getName(), player.intent.getComponent().getClassName());
            // Position 5 has channel id 6, and the player is started for a result with request
            // code 1.
            assertEquals(6, player.intent.getIntExtra("channelID", -1));
            assertEquals(1, player.requestCode);

            // DMAX has no guide and a BROWSER stream: another app opens its page.
            Intent browser = tapChannel(main, 4);
            // DMAX, at position 4, sends an ACTION_VIEW intent with its stream page, which any app
            // that handles it may open.
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://www.dmax.example/canli-izle", browser.getDataString());
        }
    }

    private static int emblem(View cell) {
        // getCreatedFromResId tells which drawable resource the emblem was loaded from.
        return shadowOf(((ImageView) cell.findViewById(R.id.imgChannelIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void filterPopupShowsEveryCategoryByItsIdAndFallsBackToAllWithoutFavourites() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();

            filter(main, R.id.filter_favorites);
            assertEquals(main.getString(R.string.toast_favorite_empty), ShadowToast.getTextOfLatestToast());
            // With no favourites saved, the filter turns favourites back off, keeps the whole list
            // and says so in a toast.
            assertFalse(main.isFavoritesEnabled());
            assertEquals(AppRun.BUNDLED, AppRun.grid(main));

            // Each category item is paired with the channels it must leave, in bundled order;
            // movie, religious and local have no bundled channel.
            Object[][] categories = {
                    {R.id.filter_national, Arrays.asList("Kanal D", "TV2")},
                    {R.id.filter_news, Arrays.asList("CNN Türk", "NTV")},
                    {R.id.filter_sport, Collections.singletonList("TRT Spor")},
                    {R.id.filter_documentary, Collections.singletonList("DMAX")},
                    {R.id.filter_music, Collections.singletonList("Kral Pop TV")},
                    {R.id.filter_child, Collections.singletonList("TRT Çocuk")},
                    {R.id.filter_movie, Collections.emptyList()},
                    {R.id.filter_religious, Collections.emptyList()},
                    {R.id.filter_local, Collections.emptyList()},
            };
            // Filters are applied one after another, so each result also shows that the previous
            // filter leaves nothing behind.
            for (Object[] category : categories) {
                filter(main, (Integer) category[0]);
                assertEquals(category[1], AppRun.grid(main));
            }
            filter(main, R.id.filter_all);
            // The all item brings back every bundled channel.
            assertEquals(AppRun.BUNDLED, AppRun.grid(main));
        }
    }
}

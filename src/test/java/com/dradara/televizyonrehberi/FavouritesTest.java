/*
 * Drives the favourite star in the program list and in the player under Robolectric with Turkish
 * resources. Each check covers the toast text, the drawable the star shows and the channel ids
 * stored by SharedPreferencesUtil. tapStar opens ProgramListActivity from a channel tapped on the
 * main screen, clicks its star once and checks the toast. image reports which drawable the star
 * holds. Every test starts from AppRun.freshProcess, and the pages it needs are served by
 * LoopbackSites, which is closed when the try block ends.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /**
     * The intent comes from ChannelsTabTest.tapChannel for the given grid position. The star
     * button is returned so the caller can also check its drawable.
     */
    private static ImageButton tapStar(ScreenSlideChannelsActivity main, int position, String toast) {
        ProgramListActivity programList = Robolectric.buildActivity(ProgramListActivity.class,
                ChannelsTabTest.tapChannel(main, position)).setup().get();
        ImageButton star = programList.findViewById(R.id.imbFavorite);
        star.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return star;
    }

    /**
     * Robolectric's drawable shadow keeps the resource id the drawable was loaded from, so
     * comparing it with R.drawable.star or star_golden tells which state is shown.
     */
    private static int image(ImageButton star) {
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void programListStarAddsAndRemovesAndTheFavouritesFilterFollowsOnReturn() throws Exception {
        try (LoopbackSites sites = ChannelsTabTest.sitesWithGuideIndex()) {
            ActivityController<ScreenSlideChannelsActivity> mainRun = Robolectric.buildActivity(
                    ScreenSlideChannelsActivity.class, AppRun.startFromSplash(null)).setup();
            ScreenSlideChannelsActivity main = mainRun.get();
            // Tapping channels waits until the guide index has been fetched and
            // MyApplication.guideUrls is set.
            AppRun.until(() -> MyApplication.guideUrls != null);

            assertEquals(R.drawable.star_golden, image(tapStar(main, 7, "NTV favorilere eklendi")));
            tapStar(main, 2, "TRT Spor favorilere eklendi");
            // NTV was added first, yet the stored ids read "3" then "8", and the filtered grid
            // lists TRT Spor before NTV.
            assertEquals(Arrays.asList("3", "8"), SharedPreferencesUtil.getFavoriteChannels(main));

            ChannelsTabTest.filter(main, R.id.filter_favorites);
            assertTrue(main.isFavoritesEnabled());
            assertEquals(Arrays.asList("TRT Spor", "NTV"), AppRun.grid(main));

            // TRT Spor's star again, from the favourites grid; back on the main screen it is gone.
            mainRun.pause().stop();
            assertEquals(R.drawable.star, image(tapStar(main, 0, "TRT Spor favorilerden çıkarıldı")));
            // Only after restart and resume does the grid show the removal, leaving NTV alone.
            mainRun.restart().resume();
            assertEquals(Collections.singletonList("NTV"), AppRun.grid(main));
        }
    }

    @Test
    public void playerStarAddsAndRemovesThePlayingChannel() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            // Only the Kral Pop playlist is served, with an HLS content type, so the player has a
            // stream to open for grid position 5.
            sites.page("http://yayin.kralpop.example/live/kralpop.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n");
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            Intent toPlayer = ChannelsTabTest.tapChannel(main, 5);
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup().get();
            TextView title = player.findViewById(R.id.mediacontroller_file_name);
            // The player fills in its title after it starts, so the star is clicked only once a
            // title is shown.
            AppRun.until(() -> title.getText().length() > 0);
            ImageButton star = player.findViewById(R.id.imbFavorite);

            // The same button toggles: the first click stores channel id 6, the second clears the
            // list.
            star.performClick();
            assertEquals("Kral Pop TV favorilere eklendi", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.star_golden, image(star));
            assertEquals(Collections.singletonList("6"), SharedPreferencesUtil.getFavoriteChannels(player));
            star.performClick();
            assertEquals("Kral Pop TV favorilerden çıkarıldı", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.star, image(star));
            assertEquals(Collections.emptyList(), SharedPreferencesUtil.getFavoriteChannels(player));
        }
    }
}

/*
 * Tests the navigation drawer. The image on the main screen opens and closes it, and back closes
 * an open drawer before it leaves the screen. Each item opens its page through ACTION_VIEW, with
 * the web store used when no app handles the market address.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.dradara.televizyonrehberi.fragment.NavigaitonDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class DrawerTest {

    private ScreenSlideChannelsActivity main;
    private NavigaitonDrawerFragment drawer;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /** Robolectric draws no frames; the drawer slides in computeScroll, which drawing the window runs. */
    private void untilDrawn(BooleanSupplier condition) {
        // One pixel is enough, since the drawing matters only for the computeScroll it runs.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AppRun.until(() -> {
            // The window is drawn before every check, so the slide moves on as the looper clock
            // advances.
            main.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    private void openDrawer() {
        main = AppRun.startToMainScreen();
        drawer = (NavigaitonDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The same image toggles the drawer, as the test below shows by tapping it again to close
        // it.
        main.findViewById(R.id.imageView).performClick();
        untilDrawn(() -> drawer.isDrawerOpen());
    }

    /** Taps the drawer item at position and returns the address of the page it starts. */
    private String tapItem(int position) {
        RecyclerView items = main.findViewById(R.id.recyclerview_navigation_drawer);
        shadowOf(main).clearNextStartedActivities();
        // The holder exists only for a laid-out item, which the open drawer provides.
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void drawerImageOpensAndClosesItAndBackClosesItBeforeLeaving() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            openDrawer();
            main.findViewById(R.id.imageView).performClick();
            untilDrawn(() -> !drawer.isDrawerOpen());

            main.findViewById(R.id.imageView).performClick();
            untilDrawn(() -> drawer.isDrawerOpen());
            // The first back only closes the open drawer and leaves the screen running; the second
            // finishes it.
            main.onBackPressed();
            untilDrawn(() -> !drawer.isDrawerOpen());
            assertFalse(main.isFinishing());
            main.onBackPressed();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void facebookAndRateUsOpenTheirPagesAndTheWebStoreWhenNoAppTakesMarket() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            openDrawer();
            // Item 0 opens the Facebook page, and item 1 opens the store listing through its
            // market address.
            assertEquals("https://www.facebook.com/n/?examplepage", tapItem(0));
            assertEquals("market://details?id=com.dradara.televizyonrehberi", tapItem(1));

            String web = "https://play.google.com/store/apps/details?id=com.dradara.televizyonrehberi";
            // Registers an app for the web store address so that intent resolves.
            ProgramDetailTest.install(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser");
            // With activities checked, an intent that no app resolves throws, so the market
            // address fails and the app falls back to the web address.
            shadowOf(main.getApplication()).checkActivities(true);
            assertEquals(web, tapItem(1));
        }
    }
}

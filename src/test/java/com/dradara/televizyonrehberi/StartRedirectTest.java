/*
 * Serves a Remote Config through RemoteStartTest.remoteConfig and builds the splash screen, to
 * check how navigation_url and force_update end the start. A navigation URL becomes a market
 * details intent for that package, and the splash finishes without going on. A forced update
 * naming 2.7.0 shows a dialog whose positive button opens the app's own store page, while 2.6.1 or
 * force_update false lets the start reach the main screen.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Remote Config's store redirect and forced update at the end of the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class StartRedirectTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    @After
    public void tearDown() {
        System.clearProperty("REMOTE_CONFIG_URL");
    }

    @Test
    public void navigationUrlOpensThatStorePageAndEndsTheStart() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            RemoteStartTest.remoteConfig(sites, "{\"navigation_url\":\"com.example.other\"}");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The redirect counts only if its fetch has ended before the start goes on (after the
            // one-second animation): wait for it without moving the clock.
            Field navigationUrl = SplashActivity.class.getDeclaredField("navigationUrl");
            // navigationUrl is private, so it is read by reflection.
            navigationUrl.setAccessible(true);
            // Runs up to 2000 rounds of queued main-looper tasks, each followed by a 10 ms sleep
            // (about 20 seconds in all), and stops once the field holds the configured package.
            for (int i = 0; i < 2000 && !"com.example.other".equals(navigationUrl.get(splash)); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A one-element array lets the lambda keep the intent it found.
            Intent[] next = new Intent[1];
            AppRun.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

            assertEquals(Intent.ACTION_VIEW, next[0].getAction());
            assertEquals("market://details?id=com.example.other", next[0].getDataString());
            assertTrue(splash.isFinishing());
            // Nothing is started after the store page.
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void forcedUpdateOfAnotherVersionShowsTheUpdateDialog() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            RemoteStartTest.remoteConfig(sites, "{\"force_update\":\"true\",\"last_app_version\":\"2.7.0\"}");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog dialog = AppRun.alert();
            assertEquals(splash.getString(R.string.force_update_title), shadowOf(dialog).getTitle());
            // The dialog holds up the start, so no screen is started while it shows.
            assertNull(shadowOf(splash).getNextStartedActivity());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The update button opens the store page of the app's own package.
            assertEquals("market://details?id=com.dradara.televizyonrehberi",
                    shadowOf(splash).getNextStartedActivity().getDataString());

            // The same version, or no forced update, goes on to the main screen.
            RemoteStartTest.remoteConfig(sites, "{\"force_update\":\"true\",\"last_app_version\":\"2.6.1\"}");
            // startFromSplash returns the intent the splash started, here the main screen.
            assertEquals(ScreenSlideChannelsActivity.class.getName(),
                    AppRun.startFromSplash(null).getComponent().getClassName());
            RemoteStartTest.remoteConfig(sites, "{\"force_update\":\"false\",\"last_app_version\":\"2.7.0\"}");
            assertEquals(ScreenSlideChannelsActivity.class.getName(),
                    AppRun.startFromSplash(null).getComponent().getClassName());
        }
    }
}

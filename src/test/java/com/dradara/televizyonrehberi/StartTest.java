/*
 * Starts the app from the splash screen without setting REMOTE_CONFIG_URL and checks that the main
 * screen's channel grid equals AppRun.BUNDLED, the bundled channel names in order.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    @Test
    public void startFromSplashShowsTheBundledChannelsInTheGrid() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            assertEquals(AppRun.BUNDLED, AppRun.grid(main));
        }
    }
}

/*
 * Checks what PlayerActivityNavigator.navigateToLiveStreamActivity returns and starts for channels
 * taken from the database. Channel 3 gives nothing, and channel 5 gives a browser intent with a
 * toast. Channel 1 gives the player for a result, or a no-connection alert when there is no
 * network. Under an en-US locale channel 1 gives "M3U8" and starts nothing.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.PlayerActivityNavigator;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class PlayerActivityNavigatorTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    /**
     * The channel is looked up by id in DbHelper, and the navigator's string result is returned.
     */
    static String navigate(int channelID, Activity from) {
        return PlayerActivityNavigator.navigateToLiveStreamActivity(
                DbHelper.getInstance(from).findChannelByID(channelID), from);
    }

    @Test
    public void fromTheMainScreenEachChannelGoesWhereItsSiteAndTheConnectionSay() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            ScreenSlideChannelsActivity main = AppRun.startToMainScreen();
            ShadowActivity shadow = shadowOf(main);
            // The main screen has placed a banner AdView in its adView container.
            assertTrue(((ViewGroup) main.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

            assertNull(navigate(3, main));
            assertNull(shadow.getNextStartedActivity());

            // Channel 5's site sends it to the browser, with a toast naming DMAX and a VIEW intent
            // for its live page.
            assertEquals("BROWSER", navigate(5, main));
            assertEquals(main.getString(R.string.toast_redirecting_to_web_site, "DMAX"), ShadowToast.getTextOfLatestToast());
            Intent browser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://www.dmax.example/canli-izle", browser.getDataString());

            // This goes through the main activity's own method, which starts PlayerActivity for a
            // result with request code 1 and the channel id as an extra.
            main.navigateToLiveStreamActivity(DbHelper.getInstance(main).findChannelByID(1));
            ShadowActivity.IntentForResult player = shadow.getNextStartedActivityForResult();
            assertEquals(1, player.requestCode);
            assertEquals(PlayerActivity.class.getName(), player.intent.getComponent().getClassName());
            assertEquals(1, player.intent.getIntExtra("channelID", -1));
            // Takes the next started intent off the queue, so the null check after the result sees
            // only what the result starts.
            shadow.getNextStartedActivity();
            // Result 1 goes to the interstitial helper, which has no ad to show.
            shadow.receiveResult(player.intent, 1, null);
            assertNull(shadow.getNextStartedActivity());

            // A null active network makes the app see no connection, so channel 1 returns null and
            // shows the alert.
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertNull(navigate(1, main));
            assertEquals(main.getString(R.string.alert_noconnection_message),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void aUserAbroadGetsNoPlayer() {
        // A bare Activity is enough here: under en-US, channel 1 returns "M3U8" without starting
        // anything.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("M3U8", navigate(1, activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

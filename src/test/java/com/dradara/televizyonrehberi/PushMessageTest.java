/*
 * receive creates MyFirebaseMessagingService with Robolectric, hands it one RemoteMessage, and
 * returns every notification the shadow NotificationManager now holds, so a second call also
 * returns the earlier ones. Channel messages are followed from their content intent through
 * SplashActivity by AppRun.startFromSplash into ScreenSlideChannelsActivity, which is expected to
 * start PlayerActivity for that channel. App messages are checked for the store URI their tap
 * opens.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.fcm.MyFirebaseMessagingService;
import com.dradara.televizyonrehberi.helper.NotificationHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Push data messages turned into notifications, and where tapping them leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class PushMessageTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    private static List<Notification> receive(RemoteMessage message) {
        // Each call builds a new service, but notifications collect in the one manager of the
        // test.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void channelMessageNotifiesAndTappingItOpensThatChannelsStream() throws Exception {
        try (LoopbackSites sites = new LoopbackSites()) {
            // Type "0" with programChannelID "1" makes a channel message for channel 1.
            List<Notification> shown = receive(new RemoteMessage.Builder("x").addData("title", "Maç başlıyor")
                    .addData("message", "Şimdi Kanal D'de").addData("programChannelID", "1").addData("type", "0").build());

            assertEquals(1, shown.size());
            Notification notification = shown.get(0);
            // The notification is posted on the notification channel "General".
            assertEquals("General", notification.getChannelId());
            assertEquals("Maç başlıyor", shadowOf(notification).getContentTitle());
            assertEquals("Şimdi Kanal D'de", shadowOf(notification).getContentText());
            // A second channel message shown beside it opens its own channel, and the first one still its own.
            List<Notification> both = receive(new RemoteMessage.Builder("x").addData("title", "Canlı Maç")
                    .addData("message", "TRT Spor'da").addData("programChannelID", "3").addData("type", "0").build());
            // The order of getAllNotifications is not relied on; the second notification is
            // whichever entry is not the first one.
            Notification second = both.get(both.get(0) == notification ? 1 : 0);
            // Each notification keeps its own channel id extra: 3 here, while the first still
            // carries 1 below.
            assertEquals(3, shadowOf(second.contentIntent).getSavedIntent().getIntExtra(NotificationHelper.CHANNEL_ID, -1));
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

            // The splash passes the channel on as a serializable extra in the intent it starts
            // next.
            Intent next = AppRun.startFromSplash(tap);
            assertEquals(1, ((Channel) next.getSerializableExtra("channel")).getId());
            ScreenSlideChannelsActivity main = Robolectric.buildActivity(ScreenSlideChannelsActivity.class, next).setup().get();
            // The main screen starts the player for result with request code 1 and the tapped
            // channel's id.
            ShadowActivity.IntentForResult player = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(PlayerActivity.class.getName(), player.intent.getComponent().getClassName());
            assertEquals(1, player.intent.getIntExtra("channelID", -1));
            assertEquals(1, player.requestCode);
        }
    }

    @Test
    public void appMessageOpensTheStorePageAndUntitledMessagesAreOnlyLogged() {
        // A message without a title shows no notification.
        assertTrue(receive(new RemoteMessage.Builder("x").addData("message", "no title").build()).isEmpty());

        // Type "1" with a package_name makes an app message; tapping it opens an ACTION_VIEW store
        // URI built from that package name.
        List<Notification> shown = receive(new RemoteMessage.Builder("x").addData("title", "Yeni uygulama")
                .addData("message", "Deneyin").addData("programChannelID", "0").addData("type", "1")
                .addData("package_name", "com.example.other").build());
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.example.other", tap.getDataString());
    }
}

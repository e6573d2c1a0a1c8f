/*
 * Drives a program's detail screen under a Turkish locale and the Istanbul device zone, setting
 * reminders and checking what follows. The first test taps the reminder, checks the toast and an
 * alarm 30 minutes before start, fires the alarm's pending intent, then follows the notification's
 * tap through the splash to the main screen, which starts the player for channel 1. The second
 * test checks three alerts: no minutes chosen, a reminder time already past, and a program already
 * on air, whose dialog offers the stream and sets no alarm.
 */
package com.dradara.televizyonrehberi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.sqlite.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "tr-rTR")
public class ReminderTest {

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        AppRun.deviceZone("Europe/Istanbul");
    }

    /** The detail screen of a Kanal D program, with its description, starting at start (Istanbul) for an hour. */
    private static ProgramDetailActivity detailOf(ZonedDateTime start) {
        // Program dates are the midnights of the start and end days in the start's zone, so a
        // program from 23:30 to 00:30 gets an end date one day after its start date; the times
        // themselves are passed as LocalTime strings.
        ZonedDateTime end = start.plusHours(1);
        return ProgramDetailTest.open(new Program("Film", Date.from(start.toLocalDate().atStartOfDay(start.getZone()).toInstant()),
                start.toLocalTime().toString(), end.toLocalTime().toString(), "Sinema", "Özet", "Açıklama", "", GuidePages.SITE + "/f",
                DbHelper.getInstance(RuntimeEnvironment.getApplication()).findChannelByID(1),
                Date.from(end.toLocalDate().atStartOfDay(end.getZone()).toInstant())));
    }

    private static ZonedDateTime now() throws InterruptedException {
        GuidePages.now();
        // Seconds and nanos are zeroed so LocalTime.toString() gives "HH:mm", e.g. "14:30", the
        // form the program times and the notification text use, and so the expected alarm time
        // falls on a whole minute.
        return ZonedDateTime.now(ZoneId.of("Europe/Istanbul")).withSecond(0).withNano(0);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void reminderSetsAnAlarmWhoseNotificationOpensTheChannel() throws Exception {
        // With a start 90 minutes ahead, a reminder 30 minutes before start still lies an hour in
        // the future, and the seek bar is left as the screen opens.
        ZonedDateTime start = now().plusMinutes(90);
        ProgramDetailActivity detail = detailOf(start);
        AppRun.clickText(detail, R.string.reminder);
        ZonedDateTime at = start.minusMinutes(30);
        // Hour and minute are zero-padded, so a reminder at 9:05 gives "09" and "05".
        assertEquals(detail.getString(R.string.toast_reminder, String.format("%02d", at.getHour()), String.format("%02d", at.getMinute())),
                ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(at.toInstant().toEpochMilli(), alarm.getTriggerAtMs());

        // Fires the alarm's pending intent directly; idling the main looper afterwards runs the
        // work it posts, so the notification exists before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("General", notifications.getNotificationChannel(notification.getChannelId()).getId());
        assertEquals(detail.getString(R.string.watch_live), notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the title, the start time and the channel name; channel 1 is Kanal D here.
        assertEquals("Film: " + start.toLocalTime() + ", Kanal D", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        ScreenSlideChannelsActivity main = Robolectric.buildActivity(ScreenSlideChannelsActivity.class, AppRun.startFromSplash(tap)).setup().get();
        // The main screen, started from what the splash forwards, goes on to the player for the
        // program's channel, ID 1.
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("channelID", -1));
    }

    @Test
    public void reminderNeedsMinutesAndAFutureTimeAndOffersTheStreamOfAProgramOnAir() throws Exception {
        ProgramDetailActivity soon = detailOf(now().plusMinutes(20));
        ((SeekBar) soon.findViewById(R.id.sbReminder)).setProgress(0);
        AppRun.clickText(soon, R.string.reminder);
        assertEquals(soon.getString(R.string.alert_reminderopen_message), alert());
        ((SeekBar) soon.findViewById(R.id.sbReminder)).setProgress(30);
        AppRun.clickText(soon, R.string.reminder);
        assertEquals(soon.getString(R.string.alert_reminderadjust_message), alert());

        // The program started 30 minutes ago and ends 30 minutes from now, so it is on air.
        ProgramDetailActivity onAir = detailOf(now().minusMinutes(30));
        AppRun.clickText(onAir, R.string.reminder);
        assertEquals(onAir.getString(R.string.alert_remindercurrent_message), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerActivity.class.getName(), shadowOf(onAir).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Taking the stream schedules no alarm.
        assertEquals(0, shadowOf((AlarmManager) onAir.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}

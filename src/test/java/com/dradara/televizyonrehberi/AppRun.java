package com.dradara.televizyonrehberi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dradara.televizyonrehberi.fragment.ScreenSlideChannelsPageFragment;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.Singleton;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the device would: the main looper is idled, with its clock moving, while the
 * app's background work finishes on real threads.
 */
public final class AppRun {

    /** The bundled channels (assets/initialdata.xls), in their order. */
    public static final List<String> BUNDLED = Arrays.asList("Kanal D", "CNN Türk", "TRT Spor", "TV2", "DMAX",
            "Kral Pop TV", "TRT Çocuk", "NTV");

    private AppRun() {
    }

    /** The channel names the main screen's grid shows. */
    public static List<Object> grid(ScreenSlideChannelsActivity main) {
        ListAdapter adapter = ((GridView) main.findViewById(R.id.gvChannel)).getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i));
        }
        return names;
    }

    /**
     * Robolectric keeps static fields from one test to the next, while each test gets a new
     * application: this clears what the app keeps in them, as a new process would start. Call it
     * from @Before.
     */
    public static void freshProcess() throws Exception {
        Field dbHelper = DbHelper.class.getDeclaredField("mDbHelper");
        dbHelper.setAccessible(true);
        dbHelper.set(null, null);
        MyApplication.guideUrls = null;
        // Singleton's date formats keep the time zone they were made in.
        for (String format : new String[]{"generalDateFormat", "dateFormatWithTime"}) {
            Field field = Singleton.class.getDeclaredField(format);
            field.setAccessible(true);
            field.set(null, null);
        }
        LogicForStreamObject.INSTANCE.setLogicForStream(null);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        deviceZone(null);
    }

    /** Sets the device's time zone (a phone in Turkey has Europe/Istanbul); null puts the JVM's back. */
    public static void deviceZone(String id) {
        TimeZone.setDefault(id == null ? null : TimeZone.getTimeZone(id));
    }

    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits for the alert that a screen's work ends with and returns it. To Robolectric a
     * ProgressDialog is an AlertDialog too, so the progress shown while the work runs does not
     * count. An alert of an earlier step does: call ShadowAlertDialog.reset() before a later one.
     */
    public static AlertDialog alert() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Starts the launcher activity and returns the intent it ends with. */
    public static Intent startFromSplash(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Follows the start to the main screen and shows it. */
    public static ScreenSlideChannelsActivity startToMainScreen() {
        Intent next = startFromSplash(null);
        ScreenSlideChannelsActivity main = Robolectric.buildActivity(ScreenSlideChannelsActivity.class, next).setup().get();
        until(() -> main.findViewById(R.id.gvChannel) != null);
        return main;
    }

    /** Waits until the now-on-air page lists this many rows, and returns it. */
    public static ScreenSlideChannelsPageFragment nowOnAir(ScreenSlideChannelsActivity main, int rows) {
        ScreenSlideChannelsActivity.ScreenSlidePagerAdapter pages = (ScreenSlideChannelsActivity.ScreenSlidePagerAdapter) main.getmPagerAdapter();
        ScreenSlideChannelsPageFragment[] page = new ScreenSlideChannelsPageFragment[1];
        until(() -> (page[0] = (ScreenSlideChannelsPageFragment) pages.getRegisteredFragment(1)) != null
                && page[0].currentProgramsAdapter != null && page[0].currentProgramsAdapter.getCount() == rows);
        return page[0];
    }

    /** Taps the view that shows the given text, as a user taps a button. */
    public static void clickText(Activity activity, int text) {
        String wanted = activity.getString(text);
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, wanted, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(wanted)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + wanted);
    }
}

/*
 * Robolectric tests that start the Launcher activity and drive it as a user would: the
 * transition-effect strip, the blur files and wallpaper broadcast, the settings cell's badge,
 * home-screen gestures, the themes strip, the analytics switch and the games banner. Each test
 * first calls StandIns.start(), and most build the home screen through startLauncher. Time moves
 * only when the main looper is idled, so animations and posted work run through idle or idleFor.
 * Background work is awaited either with a latch queued behind it on AsyncTask's serial executor
 * or by polling with StandIns.settle() and short sleeps.
 */
package com.welrovan.smart.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welrovan.smart.android.backup.Crash;
import com.welrovan.smart.android.backup.GameZopUtils;
import com.welrovan.smart.android.backup.GameZopUtilsTest;
import com.welrovan.smart.android.blur.BlurLayout;
import com.welrovan.smart.android.blur.ImageUtils;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.theme.StoreFixture;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.widget.ThemesLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    static Launcher startLauncher() {
        // Clears the first-launch flag before the activity is built, so the Launcher starts with
        // that flag off.
        AppSettings.get().setAppFirstLaunch(false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // setup() runs create through resume. Idling the main looper then runs what those
        // callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running every task and animation frame due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void effectStripStoresTheChosenEffectAndPreviewsItOutAndBack() {
        Launcher launcher = startLauncher();
        Workspace workspace = launcher.getWorkspace();
        LinearLayout strip = launcher.findViewById(R.id.lin_effect);
        // The strip has one cell per value in transition_effect_values.
        assertEquals(app.getResources().getStringArray(R.array.transition_effect_values).length, strip.getChildCount());
        assertTrue("none is selected at first", strip.getChildAt(0).isSelected());

        workspace.performLongClick();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.effect_layout).getVisibility());
        // Waits out what the long press started. The page must still be 0 afterwards.
        idleFor(3000);
        assertEquals(0, workspace.getCurrentPage());

        // The test expects child 4 to be cube, and the click to save it to AppSettings and set it
        // on the workspace at once.
        strip.getChildAt(4).performClick();
        assertEquals("cube", AppSettings.get().getDesktopEffect());
        assertEquals("cube", workspace.getEffectName());
        assertTrue(strip.getChildAt(4).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        // The preview scrolls one page out, turns the outgoing page with the effect partway
        // through, then returns to page 0 with the scroll reset, all within about 2 s of the
        // click.
        idleFor(500);
        assertEquals("scrolled a page out", 1, workspace.getCurrentPage());
        idleFor(150);
        assertNotEquals("the cube turns the page that scrolled out", 0f, workspace.getChildAt(0).getRotationY(), 0.01f);
        idleFor(1500);
        assertEquals("and back", 0, workspace.getCurrentPage());
        assertEquals(0, workspace.getScrollX());

        // Back starts hiding the strip. A long press 500 ms later shows it again, with the
        // workspace scaled to 0.8.
        launcher.onBackPressed();
        workspace.performLongClick();
        idleFor(500);
        assertEquals("shown again during the hide", View.VISIBLE, launcher.findViewById(R.id.effect_layout).getVisibility());
        assertEquals(0.8f, workspace.getScaleX(), 0.01f);
        launcher.onBackPressed();
        idleFor(500);
        assertEquals(View.GONE, launcher.findViewById(R.id.effect_layout).getVisibility());
        // A fresh Launcher reads the stored effect, so the choice outlives the activity.
        assertEquals("the next home screen starts with it", "cube", startLauncher().getWorkspace().getEffectName());
    }

    @Test
    public void blurTaskWritesTheFilesAndTheHomeScreenShowsTheNewBlur() throws Exception {
        Launcher launcher = startLauncher();
        BlurLayout blur = launcher.findViewById(R.id.blur_layout);
        assertFalse(blur.getBackground() instanceof BitmapDrawable);

        // A 90 × 160 wallpaper. The blur bitmap checked below is 27 px wide, 0.3 of this width.
        Bitmap wallpaper = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.RED);
        ImageUtils.setWallpaperId(app, wallpaper);
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask's serial executor runs one task at a time in order, so the latch opens only
        // after the work queued there by setWallpaperId has run. Idling then delivers its results
        // on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(ImageUtils.getWallpaperFilePath(app)).exists());
        assertTrue(new File(ImageUtils.getBlurFilePath(app)).exists());
        assertEquals(27, ImageUtils.getBlurBitmap(app).getWidth());
        assertTrue("the broadcast brought the blur", blur.getBackground() instanceof BitmapDrawable);

        // The system's wallpaper-changed broadcast reaches the manifest receiver; a resumed home
        // screen takes the flag.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launcher.mIsWallpaperChanged);
        startLauncher();
        assertFalse(Launcher.mIsWallpaperChanged);
    }

    @Test
    public void blurLayoutShowsNoBlurSavedForAnotherWallpaper() throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        ImageUtils.setWallpaperId(app, wallpaper);
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Overwrites the stored wallpaper id after the blur was saved, so the saved blur belongs
        // to a different wallpaper. commit writes synchronously, before getBlurBitmap reads it.
        app.getSharedPreferences("wallpaper", Context.MODE_PRIVATE).edit().putInt("wallpaper_id", 12345).commit();
        assertNull(ImageUtils.getBlurBitmap(app));
    }

    private static String nextStarted(Launcher launcher) {
        // Removes the next started intent from the shadow's queue. Returns null once the queue is
        // empty.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingsCellCarriesTheReminderMarkAndOpensSettings() {
        // Installs another home app before the launcher starts. The test expects the settings
        // cell's unread value to be -2 in that state.
        StandIns.installOtherHome(app);
        Launcher launcher = startLauncher();
        BubbleTextView cell = launcher.findViewById(R.id.settings_view);
        assertEquals("the set-default reminder's mark", -2, cell.getUnread());
        // Setting this badge to 0 reaches the cell only after the main looper is idled.
        ThemeUtils.get().setLocalBadge(app, SettingsActivity.class, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cell.getUnread());

        cell.performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(launcher));
    }

    /** A touch of one or more fingers at the given x, y pairs, on the home screen. */
    private static void touch(Launcher launcher, long time, int action, float... xy) {
        // xy is a flat list of x, y pairs, so the pointer count is half its length. Each pointer's
        // id is its index.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime is always 0 and eventTime is the given time, so the gaps between calls (taps 50
        // ms long and 100 ms apart) are what the gesture detection sees.
        launcher.dispatchTouchEvent(MotionEvent.obtain(0, time, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void gesturesOnTheHomeScreenPerformTheirStoredActions() {
        // Both gestures are stored as action 3, which the asserts below expect to open
        // SettingsActivity.
        AppSettings.get().setGestureDoubleTap(3);
        AppSettings.get().setGesturePinch(3);
        Launcher launcher = startLauncher();
        // Drains the activities the launcher started on its own, so later checks see only what the
        // gestures start.
        while (nextStarted(launcher) != null) {
            // What the home screen opened on its own.
        }
        touch(launcher, 0, MotionEvent.ACTION_DOWN, 160, 300);
        touch(launcher, 50, MotionEvent.ACTION_UP, 160, 300);
        // A single tap starts nothing.
        assertNull(nextStarted(launcher));
        touch(launcher, 150, MotionEvent.ACTION_DOWN, 160, 300);
        touch(launcher, 200, MotionEvent.ACTION_UP, 160, 300);
        assertEquals("double tap: Open settings", SettingsActivity.class.getName(), nextStarted(launcher));

        // ACTION_POINTER_DOWN for pointer index 1, the second finger.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(launcher, 1000, MotionEvent.ACTION_DOWN, 60, 300);
        touch(launcher, 1010, second, 60, 300, 260, 300);
        // The fingers start 200 px apart (60 and 260) and end 40 px apart (60 and 100), which is a
        // pinch in.
        touch(launcher, 1100, MotionEvent.ACTION_MOVE, 60, 300, 100, 300);
        touch(launcher, 1200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 300, 100, 300);
        touch(launcher, 1210, MotionEvent.ACTION_UP, 60, 300);
        assertEquals("pinch in: Open settings", SettingsActivity.class.getName(), nextStarted(launcher));
    }

    @Test
    public void themesStripShowsOnTheFirstStartOnceTheCatalogIsSynced() throws Exception {
        StoreFixture.reset();
        Launcher launcher = startLauncher();
        ThemesLayout strip = launcher.findViewById(R.id.themes_layout);
        // Polls up to 600 times at 25 ms each, about 15 s, settling StandIns each round, until the
        // synced catalog makes the strip visible.
        for (int i = 0; i < 600 && strip.getVisibility() != View.VISIBLE; i++) {
            StandIns.settle();
            Thread.sleep(25);
        }
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void analyticsSwitchedOnAfterAStartWithItOffSendsEvents() {
        AppSettings.get().setAnalytics(false);
        // Runs the application's onCreate again so it starts with analytics off.
        app.onCreate();
        Launcher launcher = startLauncher();
        launcher.findViewById(R.id.settings_view).performClick();
        // Builds SettingsActivity from the intent that the settings cell's click started.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.lin_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turns analytics on inside settings. The Log call below checks that events flow without
        // another application start.
        settings.get().findViewById(R.id.lin_analytics).performClick();
        settings.pause().stop().destroy();

        // Clears earlier log lines so the check sees only the new event.
        ShadowLog.clear();
        com.welrovan.smart.android.utils.Log.i("Home", "tag", "event");
        assertFalse(ShadowLog.getLogsForTag("Analytics").isEmpty());
    }

    /**
     * Uses Robolectric's native graphics, so drawn pixels are real, as the banner colour check
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeStartedInANewProcessShowsTheFeedsGamesBannerForTheCountry() throws Exception {
        // Starts the country check. The loop then waits up to 200 × 25 ms, 5 s, until the GameZop
        // preferences hold json and no fetch is running.
        Crash.checkCountry(app);
        for (int i = 0; i < 200 && (!app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).contains("json") || GameZopUtils.isRunning); i++) {
            StandIns.settle();
            Thread.sleep(25);
        }
        // A new process starts with no banners in memory.
        ReflectionHelpers.<List<?>>getStaticField(GameZopUtils.class, "bannerList").clear();
        // Clears the first-launch flag, as startLauncher does, before building this Launcher by
        // hand.
        AppSettings.get().setAppFirstLaunch(false);
        // Started with the launcher-icon intent from StartApp.icon(app).
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class, StartApp.icon(app)).setup();
        // Waits up to 5 s for any banner fetch that this start began.
        for (int i = 0; i < 200 && GameZopUtils.isRunning; i++) Thread.sleep(25);
        // Pausing and resuming runs onResume again after the fetch has finished.
        home.pause().resume();
        assertEquals(0xFF8E24AA, GameZopUtilsTest.colour(home.get().findViewById(R.id.fab_gamezop_banner)));
    }
}

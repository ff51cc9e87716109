package com.welrovan.smart.android;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.welrovan.smart.android.blur.BlurLayout;
import com.welrovan.smart.android.blur.ImageUtils;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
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
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void effectStripStoresTheChosenEffectAndPreviewsItOutAndBack() {
        Launcher launcher = startLauncher();
        Workspace workspace = launcher.getWorkspace();
        LinearLayout strip = launcher.findViewById(R.id.lin_effect);
        assertEquals(app.getResources().getStringArray(R.array.transition_effect_values).length, strip.getChildCount());
        assertTrue("none is selected at first", strip.getChildAt(0).isSelected());

        workspace.performLongClick();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.effect_layout).getVisibility());
        idleFor(3000);
        assertEquals(0, workspace.getCurrentPage());

        strip.getChildAt(4).performClick();
        assertEquals("cube", AppSettings.get().getDesktopEffect());
        assertEquals("cube", workspace.getEffectName());
        assertTrue(strip.getChildAt(4).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        idleFor(500);
        assertEquals("scrolled a page out", 1, workspace.getCurrentPage());
        idleFor(150);
        assertNotEquals("the cube turns the page that scrolled out", 0f, workspace.getChildAt(0).getRotationY(), 0.01f);
        idleFor(1500);
        assertEquals("and back", 0, workspace.getCurrentPage());
        assertEquals(0, workspace.getScrollX());

        launcher.onBackPressed();
        idleFor(500);
        assertEquals(View.GONE, launcher.findViewById(R.id.effect_layout).getVisibility());
        assertEquals("the next home screen starts with it", "cube", startLauncher().getWorkspace().getEffectName());
    }

    @Test
    public void blurTaskWritesTheFilesAndTheHomeScreenShowsTheNewBlur() throws Exception {
        Launcher launcher = startLauncher();
        BlurLayout blur = launcher.findViewById(R.id.blur_layout);
        assertFalse(blur.getBackground() instanceof BitmapDrawable);

        Bitmap wallpaper = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.RED);
        ImageUtils.setWallpaperId(app, wallpaper);
        CountDownLatch done = new CountDownLatch(1);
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
        app.getSharedPreferences("wallpaper", 0).edit().putInt("wallpaper_id", 12345).commit();
        assertNull(ImageUtils.getBlurBitmap(app));
    }
}

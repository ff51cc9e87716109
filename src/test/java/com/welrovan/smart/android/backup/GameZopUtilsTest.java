/*
 * Tests GameZopUtils banner loading. loadJSON fetches the banner feed while isRunning is true.
 * loadBanners fills an icon-sized and a large ImageView with images chosen by the stored isIndia
 * flag, or with a bundled image when the cached feed lacks one. colour() tells the images apart by
 * drawing a view and sampling its centre pixel, polling until a banner has been drawn.
 */
package com.welrovan.smart.android.backup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovan.smart.android.StandIns;
import com.welrovan.smart.android.theme.StoreFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameZopUtilsTest {

    /** The centre pixel the view shows, once its banner has loaded (0 until then). */
    public static int colour(ImageView view) throws Exception {
        // Up to 200 rounds of drawing, draining the background queue and sleeping 25 ms; returns 0
        // when no banner shows by then.
        for (int i = 0; i < 200; i++) {
            if (view.getDrawable() != null) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                int pixel = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
                // A drawable can be set before its pixels are drawn in, so a transparent centre
                // keeps the loop waiting.
                if (pixel != 0) return pixel;
            }
            StandIns.settle();
            Thread.sleep(25);
        }
        return 0;
    }

    @Test
    public void bannersComeFromTheFeedInTheStoredCountrysLanguageOrTheBundledOnes() throws Exception {
        StandIns.start();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so loadJSON sees the flag at once.
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putBoolean("isIndia", true).commit();
        GameZopUtils.loadJSON(app);
        for (int i = 0; i < 200 && GameZopUtils.isRunning; i++) Thread.sleep(25);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ImageView icon = new ImageView(activity);
        ImageView large = new ImageView(activity);
        // Fixed sizes give each view a non-zero width and height, which createBitmap in colour()
        // needs.
        root.addView(icon, 48, 48);
        root.addView(large, 160, 80);
        activity.setContentView(root);
        GameZopUtils.loadBanners(icon, large);
        // Each expected centre colour identifies which banner image reached which view.
        assertEquals(0xFFFB8C00, colour(icon));
        assertEquals(0xFF8E24AA, colour(large));

        // Drawables are cleared so colour() waits for the new banners instead of reading the old
        // ones.
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putBoolean("isIndia", false).commit();
        icon.setImageDrawable(null);
        large.setImageDrawable(null);
        GameZopUtils.loadBanners(icon, large);
        assertEquals(0xFF1E88E5, colour(icon));
        assertEquals(0xFF43A047, colour(large));

        // Cached offline: two icon banners and no large one, so the large view gets the bundled one.
        String banner = "{\"url\": \"" + System.getProperty("banners.url") + "banners/icon_en.png\", \"lang\": \"en\", \"type\": \"static\", \"size\": \"icon\"}";
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putString("json",
                "{\"gamezop\": {\"enable\": true, \"banners\": [" + banner + ", " + banner + "]}}").commit();
        // Offline, loadJSON falls back to the json entry stored just above.
        StoreFixture.setOnline(false);
        GameZopUtils.loadJSON(app);
        icon.setImageDrawable(null);
        large.setImageDrawable(null);
        GameZopUtils.loadBanners(icon, large);
        assertNotNull(large.getDrawable());
        assertEquals(0xFF1E88E5, colour(icon));
    }
}

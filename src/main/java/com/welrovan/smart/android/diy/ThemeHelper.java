/*
 * Keeps one process-wide helper that resolves resources by name from a theme package chosen in
 * AppSettings, falling back to the app's own. init must run before get, which otherwise returns
 * null. The Theme and the wallpaper bitmap are built on first use and cached until reset. Each
 * Theme lookup tries the theme package's resources first, then the app's, then a default or null.
 */
package com.welrovan.smart.android.diy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.welrovan.smart.android.settings.AppSettings;

/**
 * Colours, weather icons and the wallpaper of the current theme package (AppSettings' icon pack),
 * looked up by resource name; what the theme lacks comes from the app's own resources.
 */
public class ThemeHelper {
    private static ThemeHelper instance;
    private final Context context;
    private Theme theme;
    private Bitmap wallpaper;

    private ThemeHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The application context is held, so the singleton does not keep an activity alive.
        instance = new ThemeHelper(context.getApplicationContext());
    }

    public static ThemeHelper get() {
        return instance;
    }

    /** Drops what was loaded, so the next call reads the current theme package again. */
    public void reset(Context context) {
        theme = null;
        wallpaper = null;
    }

    public Theme getTheme() {
        if (theme == null) {
            // The icon pack is read only here, so a changed choice shows only after reset.
            theme = new Theme(context, AppSettings.get().getIconPack());
        }
        return theme;
    }

    public Bitmap getThemeWallpaper() {
        if (wallpaper == null) {
            wallpaper = getTheme().loadBitmap("wallpaper");
        }
        return wallpaper;
    }

    public static class Theme {
        private final Resources own;
        private final String ownPackage;
        private Resources resources;
        private String pack;

        Theme(Context context, String themePackage) {
            own = context.getResources();
            ownPackage = context.getPackageName();
            resources = own;
            pack = ownPackage;
            // A null package or the app's own name needs no lookup; resources and pack then both
            // point at the app.
            if (themePackage != null && !themePackage.equals(ownPackage)) {
                try {
                    resources = context.getPackageManager().getResourcesForApplication(themePackage);
                    pack = themePackage;
                } catch (Exception ignored) {
                    // Not installed: the app's own resources stand in.
                }
            }
        }

        public int getColor(String key, int defValue) {
            // getIdentifier returns 0 when the theme has no such name; only then is the app's
            // colour used, and after it defValue.
            int id = resources.getIdentifier(key, "color", pack);
            if (id != 0) {
                return ResourcesCompat.getColor(resources, id, null);
            }
            id = own.getIdentifier(key, "color", ownPackage);
            return id != 0 ? ResourcesCompat.getColor(own, id, null) : defValue;
        }

        /** The icon for a weather code, or null when neither the theme nor the app has one. */
        public Bitmap loadWeather(String code) {
            // For example, code "Rain" looks for the drawable weather_rain.
            return loadBitmap("weather_" + code.toLowerCase());
        }

        Bitmap loadBitmap(String name) {
            Drawable drawable = drawable(resources, pack, name);
            if (drawable == null) {
                drawable = drawable(own, ownPackage, name);
            }
            if (drawable == null) {
                return null;
            }
            // Drawables with no intrinsic size report -1, so each side is at least one pixel; the
            // drawable is rendered at its intrinsic size into a new ARGB bitmap.
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        }

        private static Drawable drawable(Resources resources, String pack, String name) {
            int id = resources.getIdentifier(name, "drawable", pack);
            return id != 0 ? resources.getDrawable(id, null) : null;
        }
    }
}

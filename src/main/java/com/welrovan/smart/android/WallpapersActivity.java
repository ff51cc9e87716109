package com.welrovan.smart.android;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welrovan.smart.android.blur.ImageUtils;
import com.welrovan.smart.android.diy.ThemeHelper;

/**
 * Shows the current theme's wallpaper with a strip to set it as the system wallpaper; the strip
 * sits above the navigation bar (WallpaperRootView passes the bottom inset).
 */
public class WallpapersActivity extends LocalizationActivity {
    private View mStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        mStrip = findViewById(R.id.wallpaper_strip);
        // The same bitmap is shown and, on the button, set as the system wallpaper.
        Bitmap wallpaper = ThemeHelper.get().getThemeWallpaper();
        ((ImageView) findViewById(R.id.wallpaper_preview)).setImageBitmap(wallpaper);
        findViewById(R.id.btn_set_wallpaper).setOnClickListener(v -> {
            // If setting the wallpaper fails, the error is dropped and the screen still closes.
            try {
                WallpaperManager.getInstance(this).setBitmap(wallpaper);
                // Saves the new wallpaper's id and blurs it for the home screen.
                ImageUtils.setWallpaperId(this, wallpaper);
            } catch (Exception ignored) {
            }
            finish();
        });
    }

    /**
     * Called by WallpaperRootView with the bottom inset; before onCreate there is no strip, so
     * nothing changes.
     */
    public void setWallpaperStripYOffset(int offset) {
        if (mStrip != null) {
            mStrip.setPadding(mStrip.getPaddingLeft(), mStrip.getPaddingTop(), mStrip.getPaddingRight(),
                    mStrip.getPaddingLeft() + offset);
        }
    }
}

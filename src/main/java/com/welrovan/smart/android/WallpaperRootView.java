/*
 * Root layout of the wallpaper picker that hands the bottom system-window inset to its hosting
 * WallpapersActivity, which offsets the wallpaper strip by it.
 */
package com.welrovan.smart.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WallpaperRootView extends RelativeLayout {
    private final WallpapersActivity mWallPicker;

    public WallpaperRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast needs the view to be inflated with a WallpapersActivity as its context; any
        // other context throws ClassCastException.
        mWallPicker = (WallpapersActivity) context;
    }

    public WallpaperRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWallPicker = (WallpapersActivity) context;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        mWallPicker.setWallpaperStripYOffset(insets.bottom);
        // Returning true consumes the insets
        return true;
    }
}

/*
 * Reacts to the system wallpaper-changed broadcast by setting Launcher.mIsWallpaperChanged, then,
 * for a static wallpaper only and at most once per five seconds, starts a BlurImageTask if storage
 * can be read; the static time field, shared across all receives, carries the throttle between
 * broadcasts.
 */
package com.welrovan.smart.android;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welrovan.smart.android.blur.BlurImageTask;

public class WallpaperChangedReceiver extends BroadcastReceiver {
    public static boolean mIsMyWallpaper = false;
    private static long time = 0;

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (!Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            return;
        }
        try {
            Launcher.mIsWallpaperChanged = true;
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            // A WallpaperInfo with a package name means a live wallpaper is set, so no blur is
            // made.
            if (info != null && info.getPackageName() != null)
                return;
            long cur = System.currentTimeMillis();
            // Events within 5000 ms of the last accepted one are dropped, e.g. events at 0, 3000
            // and 6000 ms run the blur at 0 and 6000 only.
            if ((cur - time) < 5000)
                return;

            time = System.currentTimeMillis();
            // Below API 23 no runtime check applies; from API 33 on this condition is false, so
            // the task is not started.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    // READ_EXTERNAL_STORAGE is only checked below API 33
                    && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                new BlurImageTask(context).execute(true);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            System.gc();
        }
    }
}

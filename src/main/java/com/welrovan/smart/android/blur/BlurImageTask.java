/*
 * Blurs the current wallpaper, or a bitmap handed in, stores the plain and the blurred image as
 * files, and then tells the launcher that the wallpaper changed. onPreExecute runs first on the UI
 * thread and deletes the old files. doInBackground writes each image to a temp path and renames it
 * to its final path. onPostExecute reports the result code and sends a local
 * ACTION_WALLPAPER_CHANGED broadcast, while a BlurListener set before execute hears each stage.
 */
package com.welrovan.smart.android.blur;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.diy.ThemeHelper;

import java.io.File;

public class BlurImageTask extends AsyncTask<Boolean, Void, Integer> {
    /**
     * The application context from the one-argument constructor, or the caller's context as given
     * from the two-argument one.
     */
    private final Context context;
    private Bitmap mBitmap;
    /**
     * When true, onPostExecute drops the listener right after telling it the result.
     */
    private boolean mIsAutoCleanListener;
    private BlurListener mListener;
    /**
     * Always the temp blur path: the blur is written here and renamed afterwards.
     */
    private String mDstPath;

    /**
     * doInBackground returns only 0, 1 (no bitmap could be had) or 4 (the blur failed).
     */
    public static final int BLUR_BITMAP_RESULT_SUCCESS = 0;
    public static final int BLUR_BITMAP_RESULT_FAILURE_PATH_IS_EMPTY = 1;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_IS_NOT_EXIST = 2;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_DECODE_FAIL = 3;
    public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL = 4;
    public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_SAVE_FAIL = 5;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_IS_INCORRECT = 10;

    public BlurImageTask(Context context) {
        this.context = context.getApplicationContext();
        mDstPath = ImageUtils.getTempBlurFilepath(context);
    }

    public BlurImageTask(Context context, Bitmap mBitmap) {
        this.context = context;
        mDstPath = ImageUtils.getTempBlurFilepath(context);
        this.mBitmap = mBitmap;
    }

    /**
     * Returns null when there is no static image to read: below API 33 that happens when
     * READ_EXTERNAL_STORAGE is not granted on API 23 and up, or when a live wallpaper is set.
     */
    public Bitmap loadWallpaper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the image comes from ThemeHelper rather than WallpaperManager, with no
            // permission check.
            Bitmap result = ThemeHelper.get().getThemeWallpaper();
            Log.e("bitmap", result.getWidth() + "/" + result.getHeight());
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

        // A live wallpaper reports WallpaperInfo and has no static drawable to blur.
        if (wallpaperInfo != null) {
            return null;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Real metrics include the system bars, so the crop matches the whole screen rather
            // than the app window.
            d.getRealMetrics(displayMetrics);
        }
        // Get height and width of screen
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Get drawable as bitmap and crop the bitmap to fit in device screen
        Drawable drawable = wallpaperManager.getDrawable();
        Bitmap cropImage = BlurLayout.drawableToBitmap(drawable);
        // extractThumbnail scales the image to cover the screen and crops the centre: a 2160×2160
        // wallpaper on a 1080×2400 screen is scaled to 2400×2400 and cut to its middle 1080
        // columns.
        cropImage = ThumbnailUtils.extractThumbnail(cropImage, width, height);

        return cropImage;
    }

    private void renameBlurFile() {
        File srcFile = new File(mDstPath);
        File destFile = new File(ImageUtils.getBlurFilePath(context));
        srcFile.renameTo(destFile);
    }

    private void renameWallpaperFile() {
        File srcFile = new File(ImageUtils.getTempWallpaperFilePath(context));
        File destFile = new File(ImageUtils.getWallpaperFilePath(context));
        srcFile.renameTo(destFile);
    }

    @Override
    protected Integer doInBackground(Boolean... isRegister) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            Log.d("BlurImageTask", "Loading new Wallpaper Bitmap is null");
            mBitmap = loadWallpaper();
        }

        if (mBitmap == null) {
            return BLUR_BITMAP_RESULT_FAILURE_PATH_IS_EMPTY;
        }

        File wallpaperFile = new File(ImageUtils.getTempWallpaperFilePath(context));
        if (wallpaperFile.exists()) {
            wallpaperFile.delete();
        }
        if (ImageUtils.saveBitmap(mBitmap, wallpaperFile)) {
            renameWallpaperFile();
        }

        boolean result = ImageUtils.blurBitmap(context, mBitmap, mDstPath);
        if (result) {
            renameBlurFile();
        }

        // onLoading is called here on the background thread, not the UI thread, after both files
        // have been handled.
        if (mListener != null) {
            mListener.onLoading();
        }

        return result ? BLUR_BITMAP_RESULT_SUCCESS : BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL;
    }

    @Override
    protected final void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onPostBlur(result);
            if (mIsAutoCleanListener) {
                mListener = null;
            }
        }

        // The flag and the broadcast go out whatever the result, so receivers are told of failures
        // too.
        Launcher.mIsWallpaperChanged = true;
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Launcher.ACTION_WALLPAPER_CHANGED));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreBlur();
        }

        // Deleting the old plain and blurred files first means a failed run leaves no stale copy
        // behind.
        ImageUtils.removeWallpaperFilePath(context);
        ImageUtils.removeBlurFilePath(context);
    }

    public void setBitmap(Bitmap bitmap) {
        mDstPath = ImageUtils.getTempBlurFilepath(context);
        mBitmap = bitmap;
    }

    public void setBlurListener(BlurListener listener) {
        mListener = listener;
    }

    public void setIsAutoCleanListener(boolean enabled) {
        mIsAutoCleanListener = enabled;
    }

    public void setPath(String path) {
        mDstPath = ImageUtils.getTempBlurFilepath(context);
    }

    public interface BlurListener {
        void onPreBlur();

        void onPostBlur(int jobResult);

        void onLoading();
    }
}

/*
 * Stores and reads wallpaper images and their blurred versions as files under a "blur" folder in
 * the app's files directory. blurBitmap downscales a bitmap to 30%, blurs it with BlurKit and
 * writes it out. getBlurBitmap reads the stored blur back; on API 33+ it does so only when the
 * system wallpaper id saved by setWallpaperId still matches the current one. The path getters
 * create the folder on demand, and the remove methods delete the stored blur and wallpaper files.
 */
package com.welrovan.smart.android.blur;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final String TAG="ImageUtils";

    public static final float SCALE=0.3f;
    public static final int BLUR_RADIO = 18;

    public static void setWallpaperId(Context context,Bitmap bitmap){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            // Stores the current system wallpaper id so isMyWallpaperId can later tell whether the
            // saved blur still matches.
            int wall_id=WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
            Log.e(TAG,"saving=>"+wall_id);
            SharedPreferences sharedPreferences= context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
            // commit writes synchronously, so the id is on disk before the blur task starts.
            sharedPreferences.edit().putInt("wallpaper_id",wall_id).commit();
        }
        new BlurImageTask(context,bitmap).execute(true);
    }

    public static boolean isMyWallpaperId(Context context){
        int wall_id=-1;
        SharedPreferences sharedPreferences= context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
        wall_id=sharedPreferences.getInt("wallpaper_id",-1);
        Log.e(TAG,"wallid=>"+wall_id);
        // Below API 33, or with no stored id, this always returns false.
        if (wall_id!=-1&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            int systemId=WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
            Log.e(TAG,"systemID=>"+systemId);
            return wall_id==systemId;
        }
        return false;
    }

    public static boolean blurBitmap(Context context,Bitmap bitmap,String filepath){
        try {
            if (bitmap==null||
                    bitmap.isRecycled()){
                return false;
            }
            // Reduces the bitmap to 30% per side before blurring. A 1080x2400 wallpaper becomes
            // 324x720.
            Bitmap scaledWallpaper=buildScaleBitmap(bitmap,SCALE);
            if (scaledWallpaper==null){
                return false;
            }
            // An immutable scaled bitmap is rejected before it reaches BlurKit.blur.
            if (!scaledWallpaper.isMutable()){
                return false;
            }
            Bitmap blurredBitmap = BlurKit.blur(context,scaledWallpaper, BLUR_RADIO);
            if (blurredBitmap.isRecycled()){
                return false;
            }
            // Saves the blurred image, then recycles it, so the returned value reports only
            // whether the write succeeded.
            boolean issaved=saveBitmap(blurredBitmap,new File(filepath));
            if (!blurredBitmap.isRecycled()){
                blurredBitmap.recycle();
            }
            return issaved;
        }catch (Exception e){}
        return false;
    }

    public static Bitmap buildScaleBitmap(Bitmap wallpaper,float scale){
        if (wallpaper==null||wallpaper.isRecycled()){
            return null;
        }
        int scaledWidth =   (int) (wallpaper.getWidth() * scale);
        int scaledHeight =  (int) (wallpaper.getHeight() * scale);
        // Truncation can reach zero for tiny inputs; a 3x3 bitmap at 0.3 gives 0x0 and yields
        // null.
        if (scaledWidth<=0||scaledHeight<=0){
            return null;
        }
        // Uses no filtering when scaling; the blur applied afterwards smooths the result.
        return Bitmap.createScaledBitmap(wallpaper, scaledWidth, scaledHeight, false );
    }

    public static Bitmap getBlurBitmap(Context context){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            // On API 33+ a blur made for a different wallpaper is ignored, even if the file
            // exists.
            if (!ImageUtils.isMyWallpaperId(context)){
                return null;
            }
        }
        if (!new File(ImageUtils.getBlurFilePath(context)).exists()){
            return null;
        }
        try {
            Log.e("Loaded bitmap",""+System.currentTimeMillis());
            return BitmapFactory.decodeFile(ImageUtils.getBlurFilePath(context));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getWallpaperBitmap(Context context){
        if (!new File(ImageUtils.getWallpaperFilePath(context)).exists()){
            return null;
        }
        try {
            return BitmapFactory.decodeFile(ImageUtils.getWallpaperFilePath(context));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBlurFilePath(Context context){
        // Each path getter creates the "blur" folder as a side effect, so callers can write to the
        // returned path directly.
        File file=new File(getDir(context),"blur");
        if (!file.exists()){
            file.mkdirs();
        }
        return new File(file,"blur.jpg").getAbsolutePath();
    }

    public static String getTempBlurFilepath(Context context){
        File file=new File(getDir(context),"blur");
        if (!file.exists()){
            file.mkdirs();
        }
        return new File(file,"temp_blur.jpg").getAbsolutePath();
    }

    public static File getDir(Context context){
        return context.getFilesDir();
    }

    public static String getTempWallpaperFilePath(Context context){
        File file=new File(getDir(context),"blur");
        if (!file.exists()){
            file.mkdirs();
        }
        return new File(file,"temp_current_wallpaper.jpg").getAbsolutePath();
    }

    public static  String getWallpaperFilePath(Context context){
        File file=new File(getDir(context),"blur");
        if (!file.exists()){
            file.mkdirs();
        }
        return new File(file,"current_wallpaper.jpg").getAbsolutePath();
    }


    public static void removeBlurFilePath(Context context){
        String blurFilePath = ImageUtils.getBlurFilePath(context);
        if(!TextUtils.isEmpty(blurFilePath)){
            File file = new File(blurFilePath);
            // Deletes only a regular file. A missing file or a directory at that path is left as
            // it is.
            if(file.exists() && file.isFile()){
                file.delete();
            }
        }
    }

    public static void removeWallpaperFilePath(Context context){
        String wallpaperFilePath = ImageUtils.getWallpaperFilePath(context);
        if(!TextUtils.isEmpty(wallpaperFilePath)){
            File file = new File(wallpaperFilePath);
            if(file.exists() && file.isFile()){
                file.delete();
            }
        }
    }


    public static boolean saveBitmap(Bitmap bitmap, File dst){
        Log.e(TAG,"Saving bitmap to "+dst.getAbsolutePath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dst);
            // Always encodes PNG whatever the file name says; PNG is lossless, so the quality
            // value 100 has no effect.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream on every path, including a failed compress or an exception.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

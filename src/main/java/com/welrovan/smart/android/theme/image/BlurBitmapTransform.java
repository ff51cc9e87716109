/*
 * Blurs images for Glide by shrinking each bitmap to 40% of its size and running the RenderScript
 * blur intrinsic over the smaller copy. One RenderScript context is created per instance in the
 * constructor and reused by every transform call. The script and both allocations are created and
 * destroyed inside each call. All instances compare equal, so Glide's cache treats any two as the
 * same transform.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurBitmapTransform extends BitmapTransformation {
    private final RenderScript rs;
    private static final float BITMAP_SCALE = 0.4f;

    public BlurBitmapTransform(Context context) {
        rs = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(
            BitmapPool pool,
            Bitmap toTransform, int outWidth, int outHeight) {

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Blurring a reduced copy costs less work and makes the fixed radius cover more of the
        // picture. A 100x50 source becomes 40x20 here, and that scaled size is what gets returned,
        // whatever outWidth and outHeight request.
        int scaledWidth = Math.round(width * BITMAP_SCALE);
        int scaledHeight = Math.round(height * BITMAP_SCALE);


        Bitmap inputBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(inputBitmap, scaledWidth, scaledHeight, false);
        Bitmap output = Bitmap.createBitmap(scaledBitmap);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output);
        // The intrinsic accepts radii above 0 up to 25, so 20 sits near the strongest setting.
        theIntrinsic.setRadius(20);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(output);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();


        scaledBitmap.recycle();
        return output;
    }

    public String getId() {
        return "blur";
    }

    /**
     * Every instance compares equal and shares one hash code, so Glide treats all blur transforms
     * as interchangeable.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BlurBitmapTransform) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}

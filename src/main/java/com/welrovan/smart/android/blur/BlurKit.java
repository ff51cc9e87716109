/*
 * Blurs a bitmap in place with RenderScript's intrinsic Gaussian blur and returns the same object,
 * either blurred or, if RenderScript throws, unchanged.
 */
package com.welrovan.smart.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurKit {
    public static Bitmap blur(Context context, Bitmap bit, int radius) {
        RenderScript renderScript = null;
        Allocation inputAllocation = null;
        Allocation outputAllocation = null;
        ScriptIntrinsicBlur blurScript = null;
        try {
            renderScript = RenderScript.create(context.getApplicationContext());
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            // The script below works on four 8-bit channels per pixel (U8_4), as in an ARGB_8888
            // bitmap.
            inputAllocation = Allocation.createFromBitmap(renderScript, bit, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blurScript.setInput(inputAllocation);
            // The intrinsic accepts radii above 0 and up to 25; outside that range it throws
            // RSIllegalArgumentException, a subclass of RSRuntimeException, so the bitmap comes
            // back unblurred.
            blurScript.setRadius(radius);
            blurScript.forEach(outputAllocation);
            // Copying the output back into the input bitmap is what makes the blur happen in
            // place.
            outputAllocation.copyTo(bit);
        } catch (RSRuntimeException e) {
            // RenderScript failure: the bitmap is returned as it is
        } finally {
            // Each object is destroyed only if it was created, and any failure while freeing is
            // ignored so the bitmap is still returned.
            try {
                if (renderScript != null) {
                    renderScript.destroy();
                }
                if (inputAllocation != null) {
                    inputAllocation.destroy();
                }
                if (outputAllocation != null) {
                    outputAllocation.destroy();
                }
                if (blurScript != null) {
                    blurScript.destroy();
                }
            } catch (Exception ignored) {
            }
        }
        return bit;
    }
}

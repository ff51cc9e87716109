/*
 * Draws an icon and, over it, a shine drawable slid sideways by progress and clipped to the icon's
 * bounds. setIndeterminate starts or stops a looping ValueAnimator that drives progress from 0 to
 * 1 and asks for a redraw on each step. Size, alpha and colour filter come from the icon alone.
 */
package com.welrovan.smart.android.blur;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon with a shine sweeping across it; while indeterminate the sweep repeats endlessly.
 */
public class ShineDrawable extends Drawable {
    private final Drawable icon;
    private final Drawable shine;
    /**
     * Sweep position from 0 to 1; it stays where it was when the animation is stopped.
     */
    private float progress;
    private ValueAnimator animator;

    public ShineDrawable(Drawable icon, Drawable shine) {
        this.icon = icon;
        this.shine = shine;
    }

    public void setIndeterminate(boolean indeterminate) {
        // Cancelling first keeps a second call from leaving two animators running.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (indeterminate) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidateSelf();
            });
            animator.start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (icon != null) {
            icon.setBounds(bounds);
            icon.draw(canvas);
        }
        if (shine != null) {
            // The shine, as wide as the icon, moves from left of the icon to its right.
            int offset = (int) ((progress * 2 - 1) * bounds.width());
            canvas.save();
            // The clip hides the part of the shine outside the icon; save and restore undo it
            // afterwards.
            canvas.clipRect(bounds);
            shine.setBounds(bounds.left + offset, bounds.top, bounds.right + offset, bounds.bottom);
            shine.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return icon != null ? icon.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return icon != null ? icon.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a text view's compound icon and label, then paints a red unread badge over its top-right
 * corner. applyFromShortcutInfo binds a shortcut's icon, title and tag. setUnread stores the count
 * and invalidates, so onDraw picks the badge form from the stored sign.
 */
package com.welrovan.smart.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A home screen cell: the shortcut's icon above its label, with an unread badge at its corner.
 */
public class BubbleTextView extends TextView {
    /**
     * One paint serves both the circle and the number; each draw sets its color before use.
     */
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mUnread;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centered alignment makes the x passed to drawText the badge's middle.
        mBadgePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
        setText(info.title);
        setTag(info);
    }

    /** The unread badge: a number above 0, a plain mark below 0, none at 0. */
    public void setUnread(int unread) {
        mUnread = unread;
        invalidate();
    }

    public int getUnread() {
        return mUnread;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mUnread == 0) {
            return;
        }
        // With text size 40, a number badge gets radius 32 and a plain mark radius 16.
        float radius = getTextSize() * (mUnread > 0 ? 0.8f : 0.4f);
        float x = getWidth() - getPaddingRight() - radius, y = getPaddingTop() + radius;
        mBadgePaint.setColor(Color.RED);
        canvas.drawCircle(x, y, radius, mBadgePaint);
        if (mUnread > 0) {
            mBadgePaint.setColor(Color.WHITE);
            mBadgePaint.setTextSize(getTextSize());
            // Ascent is negative, so with ascent -30 and descent 8 the baseline sits 11 below the
            // center, which centers the digits vertically.
            canvas.drawText(String.valueOf(mUnread), x, y - (mBadgePaint.ascent() + mBadgePaint.descent()) / 2, mBadgePaint);
        }
    }
}

package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen screenshot view: keeps the theme's ratio (height / width) at the largest size that
 * fits the space it is given.
 */
public class FullImageView2 extends FullImageView {

    public FullImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Fits by width when the height is unbounded or large enough, otherwise by height.
        // Example: in 1080x1920 at ratio 2.0, 2160 > 1920, so width becomes 960.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || width * ratio <= height) {
            height = (int) (width * ratio);
        } else {
            width = (int) (height / ratio);
        }
        setMeasuredDimension(width, height);
    }
}

package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.theme.api.db.ThemeEntity;

/**
 * Screenshot view whose height follows its width: height = width x ratio (ratio = height / width
 * of the theme's screens).
 */
public class FullImageView extends ImageView {
    protected double ratio = ThemeEntity.DEFAULT_RATIO;

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateRatio(double ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec even when its mode is UNSPECIFIED.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. Example: width 1080 at ratio 2.0 gives height 2160.
        setMeasuredDimension(width, (int) (width * ratio));
    }
}

/*
 * Image view whose height always follows its measured width at a fixed ratio.
 */
package com.welrovan.smart.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WidgetImageView extends ImageView {

    public WidgetImageView(Context context) {
        super(context);
    }

    public WidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // After the normal measure pass, the height becomes width times 0.2639, truncated,
        // whatever height the parent allowed; a width of 1000 px gives a height of 263 px.
        setMeasuredDimension(width, (int) (width * 0.2639f));
    }
}

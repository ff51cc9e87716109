package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The news panel's round game button; hides and shows like the banner beside it.
 */
public class FloatingActionButton extends FloatingActionImage {
    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * The constructor used when inflated from layout XML.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

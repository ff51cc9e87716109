package com.welrovan.smart.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A home screen cell: the shortcut's icon above its label.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
        setText(info.title);
        setTag(info);
    }
}

package com.welrovan.smart.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's pages of cells.
 */
public class Workspace extends PagedView {

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cell of the themes shortcut (id theme_view), or null when no page holds it. */
    public View getThemeView() {
        return findViewById(R.id.theme_view);
    }
}

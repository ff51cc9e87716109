package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's pages of cells. In overview mode (the effect strip shown) the pages shrink
 * and get a dim backdrop.
 */
public class Workspace extends PagedView {
    private static final int OVERVIEW_BACKGROUND = 0x55000000;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cell of the themes shortcut (id theme_view), or null when no page holds it. */
    public View getThemeView() {
        return findViewById(R.id.theme_view);
    }

    /** Fades the overview backdrop in (show) or out, to play with the shrink or grow. */
    public Animator getBackgroundAnimator(Launcher launcher, boolean show) {
        return ObjectAnimator.ofArgb(this, "backgroundColor",
                show ? Color.TRANSPARENT : OVERVIEW_BACKGROUND, show ? OVERVIEW_BACKGROUND : Color.TRANSPARENT);
    }

    /** Back to full size without a backdrop; animate is false when the hide animation already ran. */
    public void exitOverviewMode(boolean animate) {
        if (animate) {
            animate().scaleX(1f).scaleY(1f).translationY(0f).setDuration(300);
        } else {
            setScaleX(1f);
            setScaleY(1f);
            setTranslationY(0f);
        }
        setBackgroundColor(Color.TRANSPARENT);
    }
}

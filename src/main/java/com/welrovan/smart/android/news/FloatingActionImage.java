package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image floating over the news panel that shrinks away while the feed scrolls and grows back
 * at the top.
 */
public class FloatingActionImage extends ImageView {
    private boolean hidden;

    public FloatingActionImage(Context context) {
        super(context);
    }

    public FloatingActionImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a change of state scales, so repeated calls do not restart the animation.
     */
    public void hide(boolean animate) {
        if (!hidden) scaleTo(0f, animate);
        hidden = true;
    }

    public void show(boolean animate) {
        if (hidden) scaleTo(1f, animate);
        hidden = false;
    }

    private void scaleTo(float scale, boolean animate) {
        // A quick hide then show must not finish at the earlier target.
        animate().cancel();
        if (animate) {
            animate().scaleX(scale).scaleY(scale).setDuration(200);
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}

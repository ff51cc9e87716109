package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.smart.android.settings.AppSettings;

/**
 * The home screen's pages of cells. In overview mode (the effect strip shown) the pages shrink
 * and get a dim backdrop.
 */
public class Workspace extends PagedView {
    /**
     * Translucent black.
     */
    private static final int OVERVIEW_BACKGROUND = 0x55000000;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cell of the themes shortcut (id theme_view), or null when no page holds it. */
    public View getThemeView() {
        // Searches every page, not only the current one.
        return findViewById(R.id.theme_view);
    }

    /** Fades the overview backdrop in (show) or out, to play with the shrink or grow. */
    public Animator getBackgroundAnimator(Launcher launcher, boolean show) {
        // ofArgb blends each color channel, so the backdrop fades rather than flickering through
        // other colors.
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
        // The backdrop goes at once, even while the shrink is animating back.
        setBackgroundColor(Color.TRANSPARENT);
    }

    // ---- Gestures (GestureFragment): each performs its stored action, off the news panel ----
    private final GestureDetector mDoubleTap = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ((Launcher) getContext()).onGesture(AppSettings.get().getGestureDoubleTap());
            return true;
        }
    });
    private float mStartY, mLastY, mStartSpan, mLastSpan;
    private int mPointers;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures are read on every page except the one holding the news panel; the touch still
        // reaches the pages either way.
        if (getChildAt(getCurrentPage()).findViewById(R.id.news_layout) == null) {
            mDoubleTap.onTouchEvent(ev);
            trackGesture(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Pinch in or out, or a swipe up or down with one or two fingers, once the last finger lifts. */
    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start of a gesture; the spans are used only once a second finger comes down.
                mPointers = 1;
                mStartY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Keeps the largest finger count seen, so lifting one of two fingers still counts
                // as a two-finger gesture.
                mPointers = Math.max(mPointers, ev.getPointerCount());
                // Restarting from the new focus point keeps the jump caused by an added finger
                // from counting as a swipe.
                mStartY = mLastY = focusY(ev);
                mStartSpan = mLastSpan = span(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = focusY(ev);
                if (ev.getPointerCount() > 1) mLastSpan = span(ev);
                break;
            case MotionEvent.ACTION_UP:
                AppSettings settings = AppSettings.get();
                // At least 80 dp of travel is needed; at a density of 2.75 that is 220 px.
                float swipe = 80 * getResources().getDisplayMetrics().density;
                int action = 0;
                // A pinch wins over a swipe: fingers closing below 70% of their starting span, or
                // opening past 140%.
                if (mPointers > 1 && mLastSpan < mStartSpan * 0.7f) {
                    action = settings.getGesturePinch();
                } else if (mPointers > 1 && mLastSpan > mStartSpan * 1.4f) {
                    action = settings.getGestureUnpinch();
                } else if (mLastY - mStartY < -swipe) {
                    action = mPointers > 1 ? settings.getGestureSwipeUp2() : settings.getGestureSwipeUp();
                } else if (mLastY - mStartY > swipe) {
                    action = mPointers > 1 ? settings.getGestureSwipeDown2() : settings.getGestureSwipeDown();
                }
                ((Launcher) getContext()).onGesture(action);
                break;
        }
    }

    /**
     * The mean y of all fingers down.
     */
    private static float focusY(MotionEvent ev) {
        float sum = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) sum += ev.getY(i);
        return sum / ev.getPointerCount();
    }

    private static float span(MotionEvent ev) {
        // The distance between the first two fingers only.
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }
}

/*
 * Lays its children side by side as pages, each exactly its own size, with page i at x = i times
 * the width, and shows one by scrolling. snapToPage clamps the target and animates the scroll;
 * every scroll step calls applyEffect, which resets each page's transform and then applies the
 * chosen effect by the page's offset from the screen. Touch handling marks a swipe once a move
 * passes the touch slop, intercepting it from children and snapping one page left or right when
 * the finger lifts.
 */
package com.welrovan.smart.android;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row of full-size pages, side by side. A horizontal swipe or snapToPage scrolls to a page, and
 * the transition effect named by setFromString (array transition_effect_values) shapes the pages
 * while they scroll.
 */
public class PagedView extends ViewGroup {
    private static final String EFFECT_NONE = "none";

    /**
     * The target page, set at once by snapToPage even while the scroll animation is still running.
     */
    private int mCurrentPage;
    /**
     * Never null: setFromString maps null to none, and unknown names reach the switch's default.
     */
    private String mEffectName = EFFECT_NONE;
    private ValueAnimator mScroll;
    private final int mTouchSlop;
    private float mDownX;
    private boolean mSwiping;

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's slop, in pixels scaled for this screen, that a move must pass before it
        // counts as a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each page is forced to this view's full measured size.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // While a snap animation runs, a layout pass must not jump the scroll to the target page.
        if (mScroll == null || !mScroll.isRunning()) {
            scrollTo(mCurrentPage * width, 0);
        }
        applyEffect();
    }

    /** The page shown, or being scrolled to. */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public void scrollLeft() {
        snapToPage(mCurrentPage - 1);
    }

    public void scrollRight() {
        snapToPage(mCurrentPage + 1);
    }

    /** Scrolls to the page (kept within the pages) in an animation. */
    public void snapToPage(int page) {
        // With 3 pages, 5 becomes 2 and -1 becomes 0; with no pages the result is 0.
        mCurrentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        if (mScroll != null) {
            mScroll.cancel();
        }
        // Starts at the current scroll, so a snap during another snap continues from where it
        // stopped; 450 ms.
        mScroll = ValueAnimator.ofInt(getScrollX(), mCurrentPage * getWidth()).setDuration(450);
        mScroll.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        mScroll.start();
    }

    public String getEffectName() {
        return mEffectName;
    }

    /** Uses the named transition effect from now on; an unknown or null name means none. */
    public static void setFromString(PagedView pagedView, String effectName) {
        pagedView.mEffectName = effectName != null ? effectName : EFFECT_NONE;
        pagedView.applyEffect();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The effect follows every scroll step, both animated and from layout.
        applyEffect();
    }

    /** Shapes each page by how far it is off screen: 0 shown, 1 one page to the left, -1 right. */
    private void applyEffect() {
        int width = getWidth();
        if (width == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // With width 1000 and scrollX 1500, page 1 (left 1000) gets 0.5 and page 2 (left 2000)
            // gets -0.5; values beyond one page are clamped to ±1.
            float p = Math.max(-1f, Math.min(1f, (getScrollX() - page.getLeft()) / (float) width));
            float abs = Math.abs(p);
            page.setPivotX(width / 2f);
            page.setPivotY(page.getHeight() / 2f);
            // All properties are reset first, so switching effects leaves no transform from the
            // previous one.
            page.setAlpha(1f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setRotation(0f);
            page.setRotationY(0f);
            page.setTranslationX(0f);
            switch (mEffectName) {
                case "zoom":
                    page.setScaleX(1f - abs * 0.4f);
                    page.setScaleY(1f - abs * 0.4f);
                    break;
                case "fade":
                    page.setAlpha(1f - abs);
                    break;
                case "rotate":
                    page.setPivotY(page.getHeight());
                    page.setRotation(-p * 25f);
                    break;
                case "cube":
                    // The pivot sits on the edge shared with the neighbouring page, so the two
                    // turn like cube faces.
                    page.setPivotX(p > 0 ? width : 0);
                    page.setRotationY(-p * 90f);
                    break;
                case "stack":
                    // The page leaving to the left stays in place and shrinks under the next one.
                    if (p > 0) {
                        page.setTranslationX(p * width);
                        page.setScaleX(1f - p * 0.3f);
                        page.setScaleY(1f - p * 0.3f);
                        page.setAlpha(1f - p);
                    }
                    break;
                case "flip":
                    page.setRotationY(-p * 180f);
                    // Past halfway the page is hidden, so its mirrored back is never shown; the
                    // translation holds it in place while it turns.
                    page.setAlpha(abs < 0.5f ? 1f : 0f);
                    page.setTranslationX(p * width);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        // Once a move passes the slop, the gesture is taken from the child pages.
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        if (mSwiping) {
            // A swipe must not also fire the long press that opens the effect strip.
            cancelLongPress();
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // Lifting left of the down point goes to the next page, otherwise to the previous
                // one.
                if (ev.getX() < mDownX) scrollRight();
                else scrollLeft();
                mSwiping = false;
            }
            return true;
        }
        // Not a swipe: the view's own click and long-press handling runs; true keeps the rest of
        // the gesture coming here.
        super.onTouchEvent(ev);
        return true;
    }

    private void trackSwipe(MotionEvent ev) {
        // Each new gesture starts unswiped from its own down point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mSwiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mSwiping = true;
        }
    }
}

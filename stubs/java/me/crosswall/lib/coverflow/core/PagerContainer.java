// Stand-in for the coverflow library's PagerContainer (me.crosswall.lib.coverflow.core): a frame
// around the ViewPager given in XML that lets neighbouring pages show and reports taps on the
// current page.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout {
    public interface PageItemClickListener {
        void onItemClick(int position);
    }

    private ViewPager pager;
    private PageItemClickListener listener;
    private float downX, downY;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (ViewPager) getChildAt(0);
        pager.setClipChildren(false);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Touches outside the ViewPager are not passed on to it here, unlike the library's
     * PagerContainer, which forwards them so side pages can be swiped.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
                listener.onItemClick(pager.getCurrentItem());
            }
        }
        return false;
    }
}

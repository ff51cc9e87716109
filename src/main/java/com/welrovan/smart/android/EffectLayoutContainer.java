/*
 * Shows a strip of transition effects over a paged view, lets the user pick one and previews it on
 * the view. initEffect must run first: it stores the paged view and fills lin_effect with one
 * image per entry of transition_effect_values, each tagged with its effect name. A click applies
 * the effect, saves it to the desktop or pager setting depending on whether the view is a
 * Workspace, re-highlights the items and schedules the preview runnable. showEffectLayout scales,
 * shifts and fades the paged view and this container in or out, sharing the animator field and the
 * handler's pending preview with the click path.
 */
package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ThemeSettings;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;

public class EffectLayoutContainer extends FrameLayout{

    /**
     * Set by initEffect and dereferenced by every other method, so none of them may run before it.
     */
    private PagedView pagedView;
    public EffectLayoutContainer(Context context) {
        super(context);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Direction of the next preview step, +1 or -1; it is flipped after each step so the preview
     * goes out and comes back.
     */
    private int offset = 1;
    /**
     * Steps run since the last click or show; both paths reset it to 0.
     */
    private int animCount = 0;
    // Previews the selected effect by scrolling one page back and forth
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            animCount++;
            int page = pagedView.getCurrentPage();
            // A Workspace moves by scrollRight/scrollLeft, while other paged views snap to the
            // page next to the current one.
            if(pagedView instanceof Workspace) {
                if(offset > 0) pagedView.scrollRight();
                else pagedView.scrollLeft();
            } else {
                pagedView.snapToPage(page + offset);
            }

            offset = -offset;
            // With offset 1 the first step moves forward and flips offset to -1, so the second
            // step, 1050 ms later, moves back; animCount is then 2 and nothing more is posted.
            if(animCount >= 2)return;
            mHandler.postDelayed(mRunnable, 1050);
        }
    };
    /**
     * Bound to the main looper so the preview runs on the UI thread; removeCallbacks on click and
     * hide drops a pending step.
     */
    private Handler mHandler =  new Handler(Looper.getMainLooper());

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String effectName = v.getTag().toString();
            if (effectName != null) {
                // Drops any pending step so an earlier preview chain does not interleave with the
                // new one.
                mHandler.removeCallbacks(mRunnable);
                PagedView.setFromString(pagedView, effectName);
                if(pagedView instanceof Workspace) {
                    AppSettings.get().setDesktopEffect(effectName);
                } else {
                    AppSettings.get().setPagerScreenTransition(effectName);
                }
                onEffectSelected();
                animCount = 0;
                int page = pagedView.getCurrentPage();

                // Picks a direction that stays inside the pages: with 5 pages, page 4 gives -1 and
                // page 0 or 1 gives +1; any other page keeps the previous offset.
                if(page >= pagedView.getPageCount()-1) {
                    offset = -1;
                } else if(page <= 1){
                    offset = 1;
                }
                // Starts the preview after 300 ms, sooner than the 1050 ms used when the strip is
                // shown.
                mHandler.postDelayed(mRunnable, 300);
            }
        }
    };

    AnimatorSet animator;
    /**
     * Appends items to lin_effect without clearing it, so each call adds another full set.
     */
    void initEffect(PagedView pagedWorkspace) {
        pagedView = pagedWorkspace;

        final String[] effectNames = getResources().getStringArray(R.array.transition_effect_values);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.transition_effect_drawables);
        LinearLayout linearEffect = (LinearLayout) findViewById(R.id.lin_effect);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        int colorSelected = ThemeSettings.get().effectSelectColor();

        for (int effectIndex = 0; effectIndex < effectNames.length; effectIndex++) {
            String effectName = effectNames[effectIndex];
            ImageView view = (ImageView) inflater.inflate(R.layout.item_effect_image, linearEffect, false);
            view.setTag(effectName);
            // Falls back to ef_none when the drawable array has no resource at this index.
            int resId = typedArray.getResourceId(effectIndex, R.drawable.ef_none);

            // Only the item matching the view's current effect gets the tint and the selected
            // state.
            if (effectName.equals(pagedView.getEffectName())) {
                view.setColorFilter(colorSelected, PorterDuff.Mode.SRC_ATOP);
                view.setSelected(true);
            }else {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setSelected(false);
                view.clearColorFilter();
            }

            view.setImageResource(resId);
            linearEffect.addView(view);
            view.setOnClickListener(itemClick);
        }
        // The typed array must not be read after recycling, so this comes after the loop.
        typedArray.recycle();

    }

    public void showEffectLayout(Launcher launcher, final boolean show) {


        if (show == false) {
            mHandler.removeCallbacks(mRunnable);
            // When already hidden, only the pending preview is cancelled and no animation runs.
            if (getVisibility() != View.VISIBLE) return;
            // Cancelling the running set keeps two sets from driving the same properties; a
            // cancelled hide skips its end actions through the flag below.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(pagedView, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(pagedView, "scaleY", 0.8f, 1f);
            // Built with a single value, so it animates from the current translationY back to 0.
            ObjectAnimator ty = LauncherAnimUtils.ofFloat(pagedView, "translationY", 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1,0);


            AnimatorSet set = LauncherAnimUtils.createAnimatorSet();
            set.setDuration(300);
            if(pagedView instanceof Workspace) {
                set.playTogether(scaleX, scaleY, ty, alpha,((Workspace) pagedView).getBackgroundAnimator(launcher,show));
            } else {
                set.playTogether(scaleX, scaleY, ty, alpha);
            }
            set.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Shown or hidden again before this hide ended: the newer animation decides.
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) return;
                    // Once the hide finishes, the container is removed from layout, the view's
                    // alpha is restored and a Workspace leaves overview mode.
                    setVisibility(GONE);
                    pagedView.setAlpha(1f);
                    if(pagedView instanceof Workspace) {
                        ((Workspace) pagedView).exitOverviewMode(false);
                    }
                }
            });
            animator = set;
            set.start();

        } else {
            // Made visible first so the alpha animation from 0 to 1 can be seen.
            setVisibility(VISIBLE);
            // The paged view moves up by 40 dp while it shrinks to 0.8 scale.
            int dy = BaseThemeAdapter.dpToPx(getContext(), 40);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(pagedView, "scaleX", 1f,0.8f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(pagedView, "scaleY", 1f, 0.8f);
            ObjectAnimator ty = ObjectAnimator.ofFloat(pagedView, "translationY", 0,-dy);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);

            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }

            AnimatorSet set = LauncherAnimUtils.createAnimatorSet();
            set.setDuration(300);
            if(pagedView instanceof Workspace) {
                set.playTogether(scaleX, scaleY, ty, alpha,((Workspace) pagedView).getBackgroundAnimator(launcher,show));
            } else {
                set.playTogether(scaleX, scaleY, ty, alpha);
            }
            animator = set;
            set.start();



            animCount = 0;
            String effectName = pagedView.getEffectName();
            final String[] effectNames = getResources().getStringArray(R.array.transition_effect_values);
            int effectIndex = 0;
            // Linear search for the current effect; if its name is missing, effectIndex ends equal
            // to the array length.
            for (String name : effectNames) {
                if (effectName.equals(name)) {
                    break;
                }
                effectIndex += 1;
            }
            final HorizontalScrollView scr = (HorizontalScrollView) findViewById(R.id.effect_scroll);
            final int finalSelectIndex = effectIndex;
            // Scroll the selected effect into view once the items are laid out
            scr.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout linearEffect = (LinearLayout) findViewById(R.id.lin_effect);
                    View firstView = linearEffect.getChildAt(0);
                    int width = firstView.getWidth();

                    int x = finalSelectIndex * width;
                    scr.scrollTo(x, 0);
                }
            });

            int page = pagedView.getCurrentPage();
            if(page >= pagedView.getPageCount()-1) {
                offset = -1;
            } else if(page <= 1){
                offset = 1;
            }
            // The first preview step comes 1050 ms after the show, once the 300 ms show animation
            // has finished.
            mHandler.postDelayed(mRunnable, 1050);
        }
    }

    /**
     * Re-applies the selection tint to every child, matching each child to a name by its index
     * modulo the array length, so repeated item sets map to the same names.
     */
    private void onEffectSelected() {

        LinearLayout linear = (LinearLayout) findViewById(R.id.lin_effect);
        final String[] effectNames = getResources().getStringArray(R.array.transition_effect_values);
        int color = ThemeSettings.get().effectSelectColor();
        for(int i =0; i< linear.getChildCount(); i++) {
            String name = effectNames[i%effectNames.length];
            ImageView img = (ImageView) linear.getChildAt(i);
            if(name.equals(pagedView.getEffectName())) {
                img.setSelected(true);
                img.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                img.setSelected(false);
                img.setBackgroundColor(Color.TRANSPARENT);
                img.clearColorFilter();
            }
        }
    }
}

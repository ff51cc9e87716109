package com.welrovan.smart.android.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-screen overlay that grows a fading circle out of a view (the booster) until it covers the
 * screen, then hides itself.
 */
public class RippleLayout extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX, mY, mRadius;
    private ValueAnimator mAnimator;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFFFFF);
    }

    /** Draws on its own layer and starts again from no circle. */
    public void initLayer() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        stop();
        mRadius = 0;
        invalidate();
    }

    /** Starts the ripple at the centre of origin (the middle of the screen when null). */
    public void showRipple(View origin) {
        mX = getWidth() / 2f;
        mY = getHeight() / 2f;
        if (origin != null) {
            int[] self = new int[2];
            int[] at = new int[2];
            getLocationInWindow(self);
            origin.getLocationInWindow(at);
            // The origin's centre in this view's coordinates; subtracting both window positions
            // cancels where this overlay itself sits.
            mX = at[0] - self[0] + origin.getWidth() / 2f;
            mY = at[1] - self[1] + origin.getHeight() / 2f;
        }
        // The distance to the farthest corner, so the full circle covers the view; e.g. centre
        // (100,200) in 1080x1920 gives hypot(980,1720) ≈ 1980.
        float max = (float) Math.hypot(Math.max(mX, getWidth() - mX), Math.max(mY, getHeight() - mY));
        // Any earlier ripple is cancelled first, so its end listener cannot hide the view during
        // this one.
        stop();
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        mAnimator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            mRadius = max * f;
            // Alpha fades from 0x66 at the start to 0 at full size.
            mPaint.setAlpha((int) (0x66 * (1 - f)));
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRadius = 0;
                setVisibility(GONE);
            }
        });
        mAnimator.start();
    }

    /** Stops a running ripple without hiding the view. */
    private void stop() {
        if (mAnimator != null) {
            // Listeners go before cancel(), which would otherwise run onAnimationEnd and set the
            // view GONE.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadius > 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}

package com.welrovan.smart.android;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animator factories for the home screen; a new property animation cancels a running one on the
 * same view and property.
 */
public class LauncherAnimUtils {

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    /**
     * Auto-cancel matches on target and property name, so animators of different properties on one
     * view run together.
     */
    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.setAutoCancel(true);
        return animator;
    }
}

package com.elnora.ydh.hybrid.utils;

import android.animation.Animator;
import android.view.View;

/**
 * 动画工具
 */
public class AnimationUtil {

    /**
     * Told when a slide in (in) or out of the target starts, is cancelled or ends.
     */
    public interface OnAnimatorListener {
        /**
         * in is true for a slide in and false for a slide out, in every callback.
         */
        void onStart(boolean in, View animTarget);

        void onAnimationCancel(boolean in, View animTarget, Animator animation);

        void onAnimationEnd(boolean in, View animTarget, Animator animation);
    }
}

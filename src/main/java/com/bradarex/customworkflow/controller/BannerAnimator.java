/*
 * Shows and hides a banner view by animating its top margin (SLIDE) or its alpha (FADE).
 * ObjectAnimator resolves the property names "topMargin" and "alpha" to this object's public
 * setters. The constructor puts the banner in its hidden state. Only one animation runs at a time,
 * because each new one cancels currentAnimator, and a hide that ends without being cancelled
 * notifies the callback.
 */
package com.bradarex.customworkflow.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class BannerAnimator {

    private static final TimeInterpolator interpolator = new LinearInterpolator();

    private Animator currentAnimator;

    /**
     * When attached, it queues a hide 5000 ms after the animation ends.
     */
    private Animator.AnimatorListener scheduleHideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            hideAfterTimeout();
        }
    };

    /**
     * Android calls onAnimationCancel before onAnimationEnd for a cancelled animation, so the flag
     * stops one hidden notification and then resets; this one instance, and its flag, are shared
     * by every hide animation.
     */
    private Animator.AnimatorListener cancelAwareListener = new AnimatorListenerAdapter() {
        private boolean cancelled;
        @Override
        public void onAnimationEnd(Animator animation) {
            if (cancelled) {
                cancelled = false;
            } else {
                notifyHidden();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }
    };

    private final View banner;
    private final int bannerHeight;
    private final OnBannerHiddenListener callback;
    private BannerMode mode;

    public BannerAnimator(View banner, int bannerHeight, BannerMode mode, OnBannerHiddenListener callback) {
        this.banner = banner;
        this.bannerHeight = bannerHeight;
        this.mode = mode;
        this.callback = callback;
        this.applyInitialState();
    }

    private void applyInitialState() {
        if (mode == BannerMode.SLIDE) {
            // A negative margin equal to the height puts the whole banner above its normal place.
            setTopMargin(-bannerHeight);
        } else if (mode == BannerMode.FADE) {
            setAlpha(0f);
        }
    }

    private int getTopMargin() {
        // The layout params must be MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
        return marginParams.topMargin;
    }

    private float getAlpha() {
        return banner.getAlpha();
    }

    /**
     * Public so that ObjectAnimator can call it through the "topMargin" property name.
     */
    public void setTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
        marginParams.topMargin = topMargin;
        banner.requestLayout();
    }

    public void setAlpha(float alpha) {
        banner.setAlpha(alpha);
        banner.requestLayout();
        // An alpha of exactly 0 sets GONE so the banner drops out of layout; any other value makes
        // it VISIBLE.
        banner.setVisibility(alpha==0f?View.GONE:View.VISIBLE);
    }

    public void hide() {
        this.hideWithDelay(0);
    }

    /**
     * The delay is in milliseconds, and hide() passes 0.
     */
    public void hideWithDelay(int delay) {
        if (mode == BannerMode.SLIDE) {
            animateTopMargin(-bannerHeight, delay, cancelAwareListener);
        } else if (mode == BannerMode.FADE) {
            animateAlpha(0, delay, cancelAwareListener);
        }
    }

    private void hideAfterTimeout() {
        this.hideWithDelay(5000);
    }

    private void notifyHidden() {
        if (callback != null) {
            callback.onBannerHidden();
        }
    }

    private void animateTopMargin(int targetMargin, int delay, Animator.AnimatorListener listener) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Animates from the current value to the target, so an interrupted animation continues
        // from where it stopped, over 200 ms at a linear rate.
        ObjectAnimator anim = ObjectAnimator
                .ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("topMargin", getTopMargin(), targetMargin))
                .setDuration(200);
        anim.setInterpolator(interpolator);
        anim.setStartDelay(delay);
        if (listener != null) {
            anim.addListener(listener);
        }
        currentAnimator = anim;
        anim.start();
    }

    private void animateAlpha(float targetAlpha, int delay, Animator.AnimatorListener listener) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Same pattern as animateTopMargin, with a float from the current alpha.
        ObjectAnimator anim = ObjectAnimator
                .ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", getAlpha(), targetAlpha))
                .setDuration(200);
        anim.setInterpolator(interpolator);
        anim.setStartDelay(delay);
        if (listener != null) {
            anim.addListener(listener);
        }
        currentAnimator = anim;
        anim.start();
    }

    public enum BannerMode {
        SLIDE, FADE
    }

    public interface OnBannerHiddenListener {
        void onBannerHidden();
    }
}

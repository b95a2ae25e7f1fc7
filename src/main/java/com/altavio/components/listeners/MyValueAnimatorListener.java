package com.altavio.components.listeners;

import android.animation.Animator;

/** Animator listener with empty callbacks; override the ones needed. */
public abstract class MyValueAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

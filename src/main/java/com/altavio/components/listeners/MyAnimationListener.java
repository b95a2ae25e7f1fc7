package com.altavio.components.listeners;

import android.view.animation.Animation;

/** AnimationListener with empty callbacks; override the ones needed. */
public abstract class MyAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

package com.altavio.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/** TextView whose reveal() fades its characters in one by one, in random order. */
public class SecretTextView extends TextView {

    private static final int DURATION = 1500;

    private ValueAnimator animator;

    public SecretTextView(Context context) {
        super(context);
    }

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reveal() {
        if (animator != null) {
            animator.cancel();
        }
        final String text = getText().toString();
        final int color = getCurrentTextColor();
        final float[] delays = new float[text.length()];
        Random random = new Random();
        for (int i = 0; i < delays.length; i++) {
            delays[i] = random.nextFloat() * 0.6f;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                SpannableString spannable = new SpannableString(text);
                for (int i = 0; i < delays.length; i++) {
                    float alpha = Math.max(0f, Math.min(1f, (t - delays[i]) / 0.4f));
                    int c = Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
                    spannable.setSpan(new ForegroundColorSpan(c), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(spannable);
            }
        });
        animator.start();
    }
}

/*
 * Character style that paints the spanned text in whatever color the field holds. Because it
 * implements UpdateAppearance, changing the color and redrawing recolors the text without
 * reapplying the span.
 */
package com.altavio.components;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 可变前景颜色的CharacterStyle对象，继承自{@link CharacterStyle}，{@link UpdateAppearance}
 */
public class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {
    public static final String TAG = "MutableForegroundColorSpan";

    private int color;

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

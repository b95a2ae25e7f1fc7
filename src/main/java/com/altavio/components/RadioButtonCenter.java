/*
 * Radio button that centers its left drawable and its text together horizontally, by shifting the
 * canvas before the normal drawing.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonCenter extends RadioButton{
    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Shifts the drawing by half the free width. Example: a 200 px button with 60 px
                // of text, a 24 px icon and 8 px padding gives bodyWidth 92 and a shift of 54 px.
                // Only a left drawable triggers the shift.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}

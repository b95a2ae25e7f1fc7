/*
 * Clips the image to a rounded rectangle before the ImageView draws it. Each onDraw rebuilds the
 * clip path over the full view bounds and draws the image inside it. A zero radius skips clipping
 * entirely, and a negative radius uses half the smaller side.
 */
package com.altavio.components.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to rounded corners; until setCornerRadius is called it is clipped to a circle
 * (avatars).
 */
public class RoundedImageView extends ImageView {

    /** Negative: circle (half the smaller side). */
    private float cornerRadius = -1f;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius == 0f) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        // Example: a 100x60 view with a negative radius gets 30, so its short ends become full
        // semicircles.
        float radius = cornerRadius < 0 ? Math.min(getWidth(), getHeight()) / 2f : cornerRadius;
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn on this canvas after the
        // image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

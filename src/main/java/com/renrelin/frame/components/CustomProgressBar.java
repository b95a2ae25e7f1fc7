/*
 * Horizontal progress bar that rotates its canvas before the normal drawing, so the bar fills
 * upward, downward or right to left; the direction is fixed at construction.
 */
package com.renrelin.frame.components;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_REVERSE = 2;
	public static final int DIRECTION_NORMAL = 3;

	private int direction = DIRECTION_NORMAL;

	public CustomProgressBar(Context context, int direction) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		this.direction = direction;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// LEFT turns a quarter turn counterclockwise and shifts by the height, RIGHT turns
		// clockwise and shifts by the width, and any other value than these three gets the 180°
		// flip.
		if (direction != DIRECTION_NORMAL) {
			if (direction == DIRECTION_LEFT) {
				canvas.rotate(-90);
				canvas.translate(-getHeight(), 0);
			} else if (direction == DIRECTION_RIGHT) {
				canvas.rotate(90);
				canvas.translate(0, -getWidth());
			} else {
				canvas.rotate(180);
				canvas.translate(-getWidth(), -getHeight());
			}
		}
		super.onDraw(canvas);
	}
}

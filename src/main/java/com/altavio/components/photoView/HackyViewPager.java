/*
 * ViewPager whose onInterceptTouchEvent catches an IllegalArgumentException from the superclass,
 * prints it and returns false, so the pager does not take that touch and the child keeps the
 * gesture.
 */
package com.altavio.components.photoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flg = false;
		try {
			flg = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return flg;
	}
}

/*
 * Pager whose touch paging can be switched off. While touchMode is false it neither intercepts nor
 * handles touches, so children receive them and swiping does nothing. touchMode starts true.
 */
package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends LazyViewPager {

    private boolean touchMode = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchMode(boolean mode) {
        this.touchMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchMode && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchMode && super.onTouchEvent(ev);
    }

}

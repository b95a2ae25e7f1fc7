/*
 * Pager that sets its own height to that of the current page, for use inside a vertical scroll
 * view, and keeps its own touch switch.
 */
package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyViewPagerInScrollView extends MyViewPager {

    /**
     * Shadows the parent's field. The overridden setTouchMode writes only this copy, so the
     * parent's flag stays true and its checks pass whenever this one allows the event.
     */
    private boolean touchMode = true;

    public MyViewPagerInScrollView(Context context) {
        super(context);
    }

    public MyViewPagerInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTouchMode(boolean mode) {
        this.touchMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchMode ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchMode ? super.onTouchEvent(ev) : false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The current item index is used directly as a child index. If no such child exists yet,
        // the incoming height spec is passed on unchanged.
        View currView = getChildAt(getCurrentItem());
        if (currView != null) {
            // An UNSPECIFIED height lets the page report its full natural height, which then
            // becomes an EXACTLY spec for the pager.
            currView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int measuredHeight = currView.getMeasuredHeight();
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

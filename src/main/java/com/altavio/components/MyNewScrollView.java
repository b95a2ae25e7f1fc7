/*
 * Scroll view that also feeds touch events to an optional GestureDetector set from outside. With a
 * detector, each event reaches it in dispatchTouchEvent, and again in onTouchEvent whenever the
 * scroll view handles the event itself.
 */
package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyNewScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public MyNewScrollView(Context context) {
        super(context);
    }

    public MyNewScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyNewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gd) {
        this.gestureDetector = gd;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (gestureDetector != null) {
            result = super.onTouchEvent(ev);
            // The scroll view is still called first, so scrolling keeps working, but the
            // detector's return value replaces its result.
            result = gestureDetector.onTouchEvent(ev);
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        // Returning true whatever super returned keeps this view receiving the rest of the
        // gesture.
        return true;
    }
}

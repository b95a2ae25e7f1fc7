/*
 * A plain ViewPager with pass-through constructors; its nested interface adds nothing to
 * ViewPager's page listener.
 */
package com.altavio.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** ViewPager whose page-change listener can be named as LazyViewPager.OnPageChangeListener. */
public class LazyViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

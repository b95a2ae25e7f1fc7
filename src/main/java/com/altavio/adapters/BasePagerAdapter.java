/*
 * Pages a ViewPager through a caller-supplied list of prebuilt views. It adds a view to the
 * container when its page is instantiated, removes it when destroyed, and matches pages to views
 * by identity. It overrides the older overloads that take the container as a View.
 */
package com.altavio.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.altavio.indicator.IconPagerAdapter;

import java.util.List;

public class BasePagerAdapter extends PagerAdapter implements IconPagerAdapter {
    /**
     * Held by reference, and its size is the page count, so callers who change it must call
     * notifyDataSetChanged.
     */
    public List<View> pageViews;

    public BasePagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position), 0);
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

}

/*
 * Shows a list of ready-made views as the pages of a ViewPager. instantiateItem adds the view at
 * that position to the container and returns the view itself as the page key. isViewFromObject
 * matches by identity, and destroyItem removes the view.
 */
package com.altavio.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * viewpager共通Adapter.
 */
public class CommonPageAdapter extends PagerAdapter {

    private ArrayList<? extends View> pages;

    public void setPages(ArrayList<? extends View> pages) {
        // The old list is cleared only when a different, non-empty list replaces it; passing null
        // or an empty list swaps the reference without clearing the old one.
        if (pages != null && !pages.isEmpty() && this.pages != null && this.pages != pages) {
            this.pages.clear();
        }
        this.pages = pages;
        notifyDataSetChanged();
    }

    public CommonPageAdapter(ArrayList<View> pages) {
        super();
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

}

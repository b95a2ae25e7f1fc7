/*
 * Lets a pager indicator ask for the page count and each page's icon resource id.
 */
package com.altavio.indicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}

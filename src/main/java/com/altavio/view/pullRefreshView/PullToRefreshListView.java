/*
 * Plugs a plain ListView into PullToRefreshBase and reports whether the list sits at its top or
 * bottom edge.
 */
package com.altavio.view.pullRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        // An empty list, or one not yet laid out, counts as being at both edges, so pulling works
        // before data arrives.
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        // The list is at the top only when the first item is visible and not scrolled above the
        // list's top padding.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The list is at the bottom only when the last item is visible and its bottom lies within
        // the list's bottom padding.
        return list.getLastVisiblePosition() == count - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}

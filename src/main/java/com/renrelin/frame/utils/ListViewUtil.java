/*
 * Computes the height a ListView needs to show every adapter row with no scrolling. One method
 * applies that height to the view's layout params; the other only returns it. Both sum each row's
 * measured height plus one divider between each pair of rows.
 */
package com.renrelin.frame.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

	@SuppressWarnings("deprecation")
	public static void setHeightToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if(adapter == null)
			return;
		//计算所有子视图的高度
		int totalHeight = 0;
		for(int i=0; i<adapter.getCount(); i++) {
			View temp = adapter.getView(i, null, listView);
			// Measuring with spec 0 in both directions means UNSPECIFIED, so each freshly inflated
			// row reports its natural size and is not clipped to the list's current bounds.
			temp.measure(0, 0);
			totalHeight += temp.getMeasuredHeight();
		}
		//调整ListView的Layout Parameter
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		// Dividers sit only between rows. Three rows of 100px with a 2px divider give 300 + 2 × 2
		// = 304; an empty adapter gives 0, because max clamps the divider count at zero.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	public static int measureContentHeight(ListView listView) {
		int height = 0;
		ListAdapter adapter = listView.getAdapter();
		if(adapter == null)
			return height;
		//计算所有子视图的高度
		int totalHeight = 0;
		for(int i=0; i<adapter.getCount(); i++) {
			View temp = adapter.getView(i, null, listView);
			temp.measure(0, 0);
			totalHeight += temp.getMeasuredHeight();
		}
		height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		return height;
	}
}

/*
 * Serves as a list scroll listener that requests another page when scrolling stops near the end of
 * the list. loadedCount tracks the requested rows, and loading blocks new requests while true.
 */
package com.renrelin.frame.components;

import android.widget.AbsListView;

import com.renrelin.frame.utils.LogUtil;

public abstract class ScrollLoadDataActivity extends BaseActivity implements AbsListView.OnScrollListener {

	public static int pageSize = 30;
	
	protected int loadedCount = 0;
	
	protected boolean loading = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.info("view1", view.getLastVisiblePosition() + " | " + view.getCount() + "; " + loadedCount + " | " + pageSize);
		// The last visible position must be past count - 5, so one of the last four rows shows. A
		// page loads only if the list holds at least loadedCount + pageSize rows: 30 rows against
		// 0 + 30 loads, while 45 against 60 loads nothing.
		if(!loading && view.getLastVisiblePosition() > view.getCount() - 5) {
			
			if(view.getCount() < loadedCount + pageSize) {
				LogUtil.info("view1", view.getCount() +" | " + (loadedCount + pageSize) + " | " + loadedCount);
			} else {
				loadedCount += pageSize;
				
				loadNextPage();
			}
		}
	}
	
	void onScrollIdle() {
		
	}
	
	public abstract void loadNextPage();

}

/*
 * ViewPager that advances one page every 2 seconds through a handler message that reschedules
 * itself, wrapping from the last page to the first. startScroll begins the loop and stopScroll
 * ends it.
 */
package com.altavio.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.renrelin.frame.utils.LogUtil;

/**
 * 可自动循环播放的ViewPager
 */
public class AutoScrollPager extends ViewPager {

	private final static int WHAT_SCROLL = 0;

	private boolean stopped = false;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			scrollToNext();
		}

	};


	public AutoScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScroll() {
		LogUtil.debug("HCDebug", "---AutoScroll---startScroll");
		stopped = false;
		handler.sendEmptyMessageDelayed(WHAT_SCROLL, 2000);
	}

	protected void scrollToNext() {
        // With fewer than two pages nothing moves and no new message is queued, so the loop stops
        // until startScroll is called again. With 3 pages on page 2, the pager moves to (2+1)%3 =
        // 0.
        if (getAdapter().getCount() >= 2) {
            int nextItem = getCurrentItem() + 1;
            setCurrentItem(nextItem % getAdapter().getCount(), true);
            LogUtil.debug("HCDebug", "---AutoScroll---setCurrentItem:" + nextItem);
            if (!stopped) {
                handler.sendEmptyMessageDelayed(WHAT_SCROLL, 2000);
            }
        }
	}

	public void stopScroll() {
		stopped = true;
		// Removing the pending message stops a step that is already queued; the flag alone would
		// only stop the next rescheduling.
		handler.removeMessages(WHAT_SCROLL);
		LogUtil.debug("HCDebug", "---AutoScroll---stopScroll");
	}

}

/*
 * Shows the user's own blog posts in a list in which one row at a time can slide its header left
 * to reveal a delete panel. openPosition and openHolder record the open row, and getView checks
 * each recycled view against them so that only that position is drawn open. After layout, each
 * row's height is measured into itemHeights, so that a comment tap can scroll the row to sit just
 * above the keyboard. Row, comment and praise taps first close any open row and then pass the
 * event on to a listener taken from the context.
 */
package com.altavio.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.models.BlogModel;
import com.altavio.utils.SystemUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class MyNewStateAdapter extends CommonAdapter {

	/**
	 * Row heights in pixels, keyed by adapter position; a value of 0 means the row has not been
	 * measured yet, which is also SparseIntArray's default for a missing key.
	 */
	public SparseIntArray itemHeights = new SparseIntArray();
	Context context;
	/**
	 * Holder of the row that is currently slid open; a recycled holder may later show another
	 * position, so checks also compare openPosition with the visible range.
	 */
	ViewHolder openHolder;
	/**
	 * Panel layout params from the most recently inflated row; their width is the slide distance,
	 * so getView must have inflated a row before openItem or closeItem runs.
	 */
	private FrameLayout.LayoutParams itemLayoutParams;
	/**
	 * Adapter position of the open row, or -1 when no row is open.
	 */
	int openPosition = -1;
	OnNewStateClickListener listener;
	ListView listView;
	/**
	 * Runs the delayed hiding of a row's panel after its close animation; each holder keeps its
	 * own runnable so that it can be cancelled.
	 */
	private final Handler hideHandler = new Handler();

	public MyNewStateAdapter(Context context, ListView listView) {
		// The listener is set only when the context implements the interface; otherwise item and
		// delete clicks are dropped by the null checks below.
		if (context instanceof OnNewStateClickListener) {
			listener = (OnNewStateClickListener) context;
		}
		this.context = context;
		this.listView = listView;
	}

	@Override
	public void setItems(List<?> items) {
		// Heights and the open position belong to the old data, so both are reset, and the list
		// returns to the top.
		itemHeights.clear();
		super.setItems(items);
		openPosition = -1;
		listView.setSelection(0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_new_state, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.headerView = findView(convertView, R.id.new_state_view);
			holder.moreLayout = findView(convertView, R.id.ll_xxs_more);
			holder.deleteView = findView(convertView, R.id.tv_delete_xxs);
			itemLayoutParams = (FrameLayout.LayoutParams) holder.moreLayout.getLayoutParams();
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final BlogModel item = (BlogModel) getItem(position);

		holder.headerView.setBlog(item);
		holder.headerView.setIsShowMoreAction(true);
		holder.headerView.setIsShowSplitView(false);
		holder.headerView.setIsUseInnerInputPop(true);

		// Reconciles a recycled view with the open state without animation: for example, if
		// position 3 is open and its view is reused for position 12, the visible panel is closed;
		// when position 3 is bound again, it reopens.
		if (holder.moreLayout.getVisibility() == View.VISIBLE) {
			if (openPosition != position)  {
				closeItem(holder, 0);
				L.info("关闭的position = " + position);
			}
		} else {
			if (openPosition == position) {
				openItem(holder, 0);
				openHolder = holder;
				L.info("打开的position = " + position);
			}
		}

		holder.headerView.setOnNewStateListener(new NewStateHeaderView.SimpleNewStateListener() {
			@Override
			public void onMoreAction() {
				// Tapping "more" on the open row closes it with a 300 ms animation; otherwise any
				// previous open row still on screen is closed, and this row opens and becomes the
				// open one.
				if (openPosition == position) {
					openHolder = null;
					openPosition = -1;
					closeItem(holder, 300);
				} else {
					if (openHolder != null && openPosition >= listView.getFirstVisiblePosition()
						&& openPosition <= listView.getLastVisiblePosition())
					{
						L.info("关闭上次 左滑的View");
						closeItem(openHolder, 300);
					}
					openItem(holder, 300);
					openHolder = holder;
					openPosition = position;
				}
			}

			@Override
			public void onCommentClick(BlogModel blog) {

				closeIfOpen(holder, position);

				/** 关闭之前展开的item的点击事件 */
				closePreviousItem();

				// The context must be an Activity here; the updated blog replaces the list's model
				// at this position.
				SystemUtils.observeKeyboard((Activity) context, listView);
				items.set(position, blog);

				// Posted so that it runs after the current event; the top offset is visibleHeight
				// − rowHeight − keyboardHeight − 47dp, e.g. 1800 − 400 − 700 − 141 = 559 px, which
				// places the row's bottom above the keyboard. Any zero value falls back to a plain
				// setSelection.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						int visibleHeight = SystemUtils.visibleHeight;
						int currentItem = itemHeights.get(position);
						if (currentItem == 0 || SystemUtils.keyboardHeight == 0 || visibleHeight == 0) {
							listView.setSelection(position);
						} else {
							int selection = visibleHeight - currentItem - SystemUtils.keyboardHeight - DeviceUtil.dpToPx(context, 47.0F);
							listView.setSelectionFromTop(position, selection);
						}
					}
				});
			}

			@Override
			public void onPraiseChanged(BlogModel blog) {

				closeIfOpen(holder, position);

				/** 关闭之前展开的item的点击事件 */
				closePreviousItem();

				items.set(position, blog);
			}
		});

		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				closeIfOpen(holder, position);

				if (MyNewStateAdapter.this.listener != null) {
					MyNewStateAdapter.this.listener.onDeleteClick(item, position);
				}
			}
		});

		// Measures the row once, after its next layout, and stores it under the position bound
		// now; the listener then removes itself so that it fires only once.
		if (itemHeights.get(position) == 0) {
			final View finalConvertView = convertView;
			convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					itemHeights.put(position, finalConvertView.getHeight());
					finalConvertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}


			});
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				closeIfOpen(holder, position);

				/** 关闭之前展开的item的点击事件 */
				closePreviousItem();

				if (MyNewStateAdapter.this.listener != null) {
					MyNewStateAdapter.this.listener.onItemClick(item, position);
				}
			}
		});
		return convertView;
	}

	/** 关闭之前展开的item的点击事件 */
	public void closePreviousItem() {
		if (openHolder != null && openPosition >= listView.getFirstVisiblePosition()
			&& openPosition <= listView.getLastVisiblePosition())
		{
			L.info("关闭上次 左滑的View");
			closeItem(openHolder, 0);
			openHolder = null;
			openPosition = -1;
		}
	}

	/**
	 * Closes the given row without animation and clears the open state, but only if this position
	 * is the open one.
	 */
	private void closeIfOpen(ViewHolder holder, int position) {
		if (openPosition == position) {
			closeItem(holder, 0);
			openHolder = null;
			openPosition = -1;
		}
	}

	/**
	 * Cancels any pending hide first, so that a panel closed a moment ago is not hidden after
	 * reopening; the panel is made visible before the header slides from 0 to −width.
	 */
	private void openItem(ViewHolder holder, long duration) {
		ObjectAnimator openAnimator = ObjectAnimator.ofFloat(holder.headerView,
				"translationX", 0, -itemLayoutParams.width);
		hideHandler.removeCallbacks(holder.hideRunnable);
		holder.moreLayout.setVisibility(View.VISIBLE);
		openAnimator.setDuration(duration);
		openAnimator.start();
	}

	/**
	 * Slides the header back from −width to 0 and hides the panel only after the animation's
	 * duration, so that the panel stays visible while it is being uncovered; with a duration of 0
	 * the hide is still posted, not run at once.
	 */
	private void closeItem(final ViewHolder holder, long duration) {
		ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(holder.headerView,
				"translationX", -itemLayoutParams.width, 0);
		closeAnimator.setDuration(duration);
		closeAnimator.start();
		hideHandler.removeCallbacks(holder.hideRunnable);
		hideHandler.postDelayed(holder.hideRunnable = new Runnable() {
			@Override
			public void run() {
				holder.moreLayout.setVisibility(View.GONE);
			}
		}, duration==0?0:duration);
	}

	/**
	 * hideRunnable is the last hide that was posted for this row, kept so that openItem and
	 * closeItem can remove it.
	 */
	class ViewHolder {
		NewStateHeaderView headerView;
		LinearLayout moreLayout;
		TextView deleteView;
		Runnable hideRunnable;
	}

	public interface OnNewStateClickListener {
		void onItemClick(BlogModel item, int position);
		void onDeleteClick(BlogModel item, int position);
	}
}

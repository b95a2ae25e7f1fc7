/*
 * Shows nearby users' blog posts with the same one-open-row sliding panel; the panel holds delete
 * for the user's own posts and share and report for other posts. openPosition and openHolder
 * record the open row, getView reconciles recycled views against them, and every tap closes the
 * open row before it reaches the listener. The listener comes from the context or from
 * setListener. The comment scroll also adds the host activity's bar height.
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
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.models.BlogModel;
import com.altavio.utils.SystemUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class NearNewStateAdapter extends CommonAdapter {
	/**
	 * Shared by all instances and computed once, on the first construction: (screen width − 100dp)
	 * / 38dp with integer division, e.g. (1080 − 300) / 114 = 6 at 3x density.
	 */
	private static int slideWidthUnit;
	public SparseIntArray itemHeights = new SparseIntArray();
	Context context;
	ViewHolder openHolder;
	/**
	 * Panel params from the most recently inflated row; the width is the slide distance in
	 * openItem and closeItem.
	 */
	private FrameLayout.LayoutParams moreLayoutParams;
	int openPosition = -1;
	final ListView listView;
	private final Handler hideHandler = new Handler();

	public NearNewStateAdapter(Context context, ListView listView) {
		this.context = context;
		if (context instanceof OnNearNewStateListener) {
			this.listener = (OnNearNewStateListener) context;
		}
		this.listView = listView;

		// 初始化 滑动宽度
		if (slideWidthUnit == 0) {
			int width = DeviceUtil.getScreenWidth(context);
			slideWidthUnit = (width - DeviceUtil.dpToPx(context, 100.0F)) / DeviceUtil.dpToPx(context, 38.0F);
		}
	}

	/**
	 * Set from the context in the constructor; setListener replaces it.
	 */
	OnNearNewStateListener listener;

	@Override
	public void setItems(List<?> items) {
		itemHeights.clear();
		super.setItems(items);
		openPosition = -1;
		listView.setSelection(0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_near_new_state, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.headerView = findView(convertView, R.id.near_new_state_view);
			holder.shareView = findView(convertView, R.id.tv_near_share);
			holder.reportView = findView(convertView, R.id.tv_near_report);
			holder.deleteView = findView(convertView, R.id.tv_near_delete);
			holder.moreLayout = findView(convertView, R.id.ll_xxs_more);
			moreLayoutParams = (FrameLayout.LayoutParams) holder.moreLayout.getLayoutParams();
			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final BlogModel item = (BlogModel) getItem(position);

		// Built per bind so that the row click captures this bind's holder, item and position.
		final MyOnClickListener myListener = new MyOnClickListener(holder, item, position);
		holder.headerView.setBlog(item);
		holder.headerView.setIsShowMoreAction(true);
		holder.headerView.setIsUseInnerInputPop(true);


		if (holder.moreLayout.getVisibility() == View.VISIBLE) {
			if (openPosition != position)  {
				closeItem(holder, 0);
				L.info("关闭的position = " + position);
			}
		} else {
			if (openPosition == position) {
				openItem(holder, 0);
				L.info("打开的position = " + position);
			}
		}
		// Re-pointing openHolder on each bind of the open position keeps it on whichever view now
		// shows that row.
		if (openPosition == position) {
			openHolder = holder;
		}


		holder.headerView.setOnNewStateListener(new NewStateHeaderView.SimpleNewStateListener() {
			@Override
			public void onMoreAction() {
				// Tapping "more" on the open row closes it with a 300 ms animation; otherwise
				// closePreviousItem closes another open row if it is visible, and this row opens.
				if (openPosition == position) {
					openHolder = null;
					openPosition = -1;
					closeItem(holder, 300);
				} else {
					closePreviousItem();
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

				SystemUtils.observeKeyboard((Activity) context, listView);
				items.set(position, blog);

				new Handler().post(new Runnable() {
					@Override
					public void run() {
						int visibleHeight = SystemUtils.visibleHeight;
						int yCount = 0;
						if (itemHeights != null) {
							yCount = itemHeights.get(position);
						}
						if (yCount == 0 || SystemUtils.keyboardHeight == 0 || visibleHeight == 0) {
							listView.setSelection(position);
						} else {
							// Same as visibleHeight − rowHeight − keyboard − 47dp, plus the host's
							// dycBarHeight; the context must be a MainFragmentActivity for this
							// cast.
							int selection = visibleHeight + ((MainFragmentActivity) context).dycBarHeight - yCount - SystemUtils.keyboardHeight - DeviceUtil.dpToPx(context, 47.0F);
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

		// Compares the post's owner with the current user using equals, so getOwner must not
		// return null; own posts show only delete, and others show share and report.
		boolean flag = item.getOwner().equals(CustomApplication.getInstance().getUserModel());
		holder.deleteView.setVisibility(flag ? View.VISIBLE : View.GONE);
		holder.shareView.setVisibility(flag ? View.GONE : View.VISIBLE);
		holder.reportView.setVisibility(flag ? View.GONE : View.VISIBLE);

		holder.headerView.setIsShowSplitView(false);

		holder.shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeIfOpen(holder, position);

				if (listener != null) {
					listener.onShareClick(item, position);
				}
			}
		});
		holder.reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeIfOpen(holder, position);

				if (listener != null) {
					listener.onReportClick(item, position);
				}
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeIfOpen(holder, position);

				if (listener != null) {
					listener.onDeleteClick(item, position);
				}
			}
		});

		// Measures once per position after layout; the listener removes itself after its first
		// callback.
		if (itemHeights.get(position) <= 0) {
			final View finalConvertView = convertView;
			convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					itemHeights.put(position, finalConvertView.getHeight());
					finalConvertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		convertView.setOnClickListener(myListener);
		return convertView;
	}

	/** 关闭之前展开的item的点击事件 */
	public void closePreviousItem() {
		// Only an open row that is on screen is closed instantly; otherwise the state is kept for
		// getView to reconcile.
		if (openHolder != null && openPosition >= listView.getFirstVisiblePosition()
			&& openPosition <= listView.getLastVisiblePosition())
		{
			L.info("关闭上次 左滑的View");
			closeItem(openHolder, 0);
			openHolder = null;
			openPosition = -1;
		}
	}

	public void setListener(OnNearNewStateListener listener) {
		this.listener = listener;
	}


	/**
	 * Cancels a pending hide before showing the panel, then slides the header from 0 to −width.
	 */
	private void openItem(ViewHolder holder, long duration) {
		ObjectAnimator openAnimator = ObjectAnimator.ofFloat(holder.headerView,
				"translationX", 0, -moreLayoutParams.width);
		hideHandler.removeCallbacks(holder.hideRunnable);
		holder.moreLayout.setVisibility(View.VISIBLE);
		openAnimator.setDuration(duration);
		openAnimator.start();
	}

	/**
	 * Hides the panel only after the slide-back duration; a zero duration still posts the hide.
	 */
	private void closeItem(final ViewHolder holder, final long duration) {
		ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(holder.headerView,
				"translationX", -moreLayoutParams.width, 0);
		closeAnimator.setDuration(duration);
		closeAnimator.start();
		hideHandler.removeCallbacks(holder.hideRunnable);
		hideHandler.postDelayed(holder.hideRunnable = new Runnable() {
			@Override
			public void run() {
				holder.moreLayout.setVisibility(View.GONE);
			}
		}, duration==0L?0L:duration);
	}

	/**
	 * hideRunnable holds the last posted hide, so that it can be cancelled.
	 */
	public class ViewHolder {
		NewStateHeaderView headerView;
		View moreLayout;
		TextView shareView;
		TextView reportView;
		TextView deleteView;
		Runnable hideRunnable;
	}

	public interface OnNearNewStateListener {
		void onDeleteClick(BlogModel item, int position);

		void onShareClick(BlogModel item, int position);

		void onReportClick(BlogModel item, int position);

		void onItemClick(BlogModel item, int position);
	}

	/**
	 * Row click handler that holds the holder, model and position from the bind that created it.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private BlogModel model;
		private int position;
		private ViewHolder holder;

		MyOnClickListener(ViewHolder holder, BlogModel model, int position) {
			this.model = model;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			closeIfOpen(holder, position);

			/** 关闭之前展开的item的点击事件 */
			closePreviousItem();

			if (listener != null) {
				listener.onItemClick(model, position);
			}
		}
	}


	/**
	 * Instantly closes the given row and clears the open state, but only when this position is the
	 * open one.
	 */
	public void closeIfOpen(ViewHolder holder, int position) {
		if (openPosition == position) {
			closeItem(holder, 0);
			openHolder = null;
			openPosition = -1;
		}
	}
}

/*
 * A vertical scroll view that stacks a pull-to-refresh header, a three-column table of cells and
 * an optional footer inside one LinearLayout. Touch events drive a small state machine (pull,
 * release, refreshing, done) that moves the header by changing its top padding, and
 * updateHeaderState redraws the arrow, progress bar and tips for each state. Pull handling runs
 * only after setHeaderRefreshListener, and only while scrollY, which callers feed in through
 * handleScroll, is 0. Cells come either from addItems or from setAdapter. setAdapter rebinds the
 * table to the adapter and trims surplus cells, and finishRefresh closes a refresh and rebinds the
 * stored adapter.
 */
package com.renrelin.frame.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RefreshGridView extends ScrollView {

	private static final String TAG = "GridView";
	/**
	 * False until setHeaderRefreshListener runs; while false, onTouchEvent skips all pull handling
	 * and the view only scrolls.
	 */
	private boolean headerEnabled;

	private OnRefreshListener refreshListener;

	private static final int STATE_RELEASE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_HOLD = 4;
	/**
	 * Shares the value 3 with STATE_DONE, so the initial idle state behaves exactly like done in
	 * every switch and comparison.
	 */
	private static final int STATE_IDLE = 3;
	private Context context;

	private RotateAnimation pullAnimation;
	private RotateAnimation releaseAnimation;

	private LinearLayout headerView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private LayoutInflater inflater;
	private LinearLayout footerView;
	private TextView moreTextView;
	private LinearLayout loadingLayout;

	private ListAdapter adapter;

	private int headerWidth;
	private int headerHeight;
	/**
	 * Y of the touch where the current pull began; every pull distance below is the current Y
	 * minus this.
	 */
	private int startY;

	/**
	 * True from the first down or move seen at the top until the finger lifts; a move is tracked
	 * as a pull only while it is set.
	 */
	private boolean touching;
	/**
	 * Set on entering STATE_RELEASE so that a drop back to STATE_PULL plays the reverse arrow
	 * rotation; cleared on that transition and on lift.
	 */
	private boolean shouldRefresh;

	private int state;

	private LinearLayout contentLayout;

	/**
	 * Written only by handleScroll; pulls start only when it is 0, so a caller must forward scroll
	 * offsets for the top check to work.
	 */
	private int scrollY;

	private TableLayout tableLayout;

	public RefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
		initViews(context);
	}

	public RefreshGridView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	private void initViews(Context context) {
		// ScrollView holds a single child, so the header, the table and the footer all go into
		// this vertical layout in the order they are added.
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		addView(contentLayout);

		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(R.layout.header_view,
				null);
		arrowImageView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);

		// Measured before any layout pass so that headerHeight is known; the negative top padding
		// then hides the header exactly, e.g. a 60 px header gets a padding of -60.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		LogUtil.verbose("size", "width:" + headerWidth + " height:"
				+ headerHeight);

		contentLayout.addView(headerView);

		// Turns the arrow to point the other way when the pull passes the release threshold;
		// fillAfter keeps it turned until releaseAnimation turns it back.
		pullAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullAnimation.setInterpolator(new LinearInterpolator());
		pullAnimation.setDuration(250);
		pullAnimation.setFillAfter(true);

		releaseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		releaseAnimation.setInterpolator(new LinearInterpolator());
		releaseAnimation.setDuration(200);
		releaseAnimation.setFillAfter(true);

		state = STATE_IDLE;

		tableLayout = new TableLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentLayout.addView(tableLayout, params);
	}

	public void disableHeaderRefresh() {
		headerEnabled = false;
	}

	/**
	 * Each call inflates and appends another footer below the table; the show and hide methods
	 * then act only on the last one, and do nothing before the first call.
	 */
	public void addFooter() {
		footerView = (LinearLayout) inflater
				.inflate(R.layout.footer_view, null);
		moreTextView = (TextView) footerView.findViewById(R.id.more_id);
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.load_id);

		contentLayout.addView(footerView);
	}

	public void showFooterLoading() {
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showFooterMore() {
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	public void hideFooter() {
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
			moreTextView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the second argument is used, stored as the scroll offset that onTouchEvent compares
	 * with 0.
	 */
	public void handleScroll(AbsListView arg0, int arg1, int arg2,
			int arg3) {
		scrollY = arg1;
	}

	public void handleScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (headerEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下
				if (scrollY == 0 && !touching) {
					touching = true;
					startY = (int) event.getY();
					LogUtil.verbose(TAG, "在down时候记录当前位置‘");
				}
				break;
			case MotionEvent.ACTION_UP://松开
				// A lift while refreshing leaves the header open; a short pull collapses it, and a
				// pull past the threshold starts the refresh and calls the listener.
				if (state != STATE_REFRESHING && state != STATE_HOLD) {
					if (state == STATE_DONE) {
						// 什么都不做
					}
					if (state == STATE_PULL) {
						state = STATE_DONE;
						updateHeaderState();
						LogUtil.verbose(TAG, "由下拉刷新状态，到done状态");
					}
					if (state == STATE_RELEASE) {
						state = STATE_REFRESHING;
						updateHeaderState();
						notifyRefresh();
						LogUtil.verbose(TAG, "由松开刷新状态，到done状态");
					}
				}

				touching = false;
				shouldRefresh = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Pull distance is divided by 3 so the header moves a third as far as the finger;
				// with a 60 px header the finger must travel 180 px to reach release.
				int currY = (int) event.getY();
				if (!touching && scrollY == 0) {
					LogUtil.verbose(TAG, "在move时候记录下位置");
					touching = true;
					startY = currY;
				}

				if (state != STATE_REFRESHING && touching
						&& state != STATE_HOLD) {
					// The checks below run one after another on the same event, so a state set by
					// one block is seen by the next; for example, done becomes pull and gets its
					// padding in the same move.
					if (state == STATE_RELEASE) {
						// Falling back under the threshold while still below the start returns to
						// pull; moving to or above the start point ends the pull.
						if (((currY - startY) / 3) < headerHeight
								&& (currY - startY) > 0) {
							state = STATE_PULL;
							updateHeaderState();
							LogUtil.verbose(TAG, "由松开刷新状态转变到下拉刷新状态");
						} else if ((currY - startY) <= 0) {
							state = STATE_DONE;
							updateHeaderState();
							LogUtil.verbose(TAG, "由松开刷新状态转变到done状态");
						}
					}

					if (state == STATE_PULL) {
						if (((currY - startY) / 3) >= headerHeight) {
							state = STATE_RELEASE;
							shouldRefresh = true;
							updateHeaderState();
							LogUtil.verbose(TAG, "由done或者下拉刷新状态转变到松开刷新");
						} else if ((currY - startY) <= 0) {
							state = STATE_DONE;
							updateHeaderState();
							LogUtil.verbose(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}

					if (state == STATE_DONE) {
						if ((currY - startY) > 0) {
							state = STATE_PULL;
							updateHeaderState();
						}
					}

					if (state == STATE_PULL) {
						// Top padding grows from -headerHeight towards 0 as the finger moves; with
						// a 90 px drag and a 60 px header it is -60 + 30 = -30, so the header is
						// half shown.
						headerView.setPadding(0, -1 * headerHeight
								+ (currY - startY) / 3, 0, 0);
					}

					if (state == STATE_RELEASE) {
						// Past the threshold the padding turns positive and leaves space above the
						// header; a 240 px drag gives 80 - 60 = 20.
						headerView.setPadding(0, (currY - startY) / 3
								- headerHeight, 0, 0);
					}

				}
				break;
			default:
				break;
			}
		}
		// The event always reaches ScrollView as well, so the content can still scroll while the
		// header is pulled.
		return super.onTouchEvent(event);

	}

	private void updateHeaderState() {

		switch (state) {
		case STATE_RELEASE:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(pullAnimation);
			tipsTextView.setText("松开刷新");
			LogUtil.verbose(TAG, "当前状态，松开刷新");
			break;
		case STATE_PULL:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// Reached from release: plays the rotation back to the downward arrow.
			if (shouldRefresh) {// 上一次状态是松开刷新状态
				shouldRefresh = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(releaseAnimation);// 开始执行向下的箭头动画
				tipsTextView.setText("下拉刷新");// 把顶部改为下拉刷新
			} else {
				tipsTextView.setText("下拉刷新");
			}
			LogUtil.verbose(TAG, "当前状态，下拉刷新");
			break;
		case STATE_REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);// 完整显示顶部
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);// 隐藏向下的箭头
			tipsTextView.setText("正在刷新");// 把下拉刷新改成正在刷新
			lastUpdatedTextView.setVisibility(View.VISIBLE);// 显示时间
			LogUtil.verbose(TAG, "当前状态,正在刷新");
			break;
		case STATE_DONE:
			// Hides the header again and resets the arrow image; the time text is left as it is
			// here and is set by finishRefresh and setAdapter.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);// 顶部刚好把自己隐藏
			progressBar.setVisibility(View.GONE);// 隐藏进度条
			arrowImageView.clearAnimation();// 清除向下拉的动画
			arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);// 重新换回向下的箭头
			tipsTextView.setText("下拉刷新");// 文字改回下拉刷新
			lastUpdatedTextView.setVisibility(View.VISIBLE);// 显示时间
			LogUtil.verbose(TAG, "当前状态，done");
			break;
		}
	}

	public void setHeaderRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		headerEnabled = true;
	}

	/**
	 * Ends a refresh by collapsing the header, stamping the time and rebinding the stored adapter,
	 * so setAdapter must have been called first because it reads adapter.getCount().
	 */
	public void finishRefresh() {
		state = STATE_DONE;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy年MM月dd日  HH:mm");
		Date date = new Date();
		String dateStr = format.format(date);
		lastUpdatedTextView.setText("最近更新:" + dateStr);
		updateHeaderState();

		setAdapter(adapter);
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 为更多按钮设置监听方法
	 * 
	 * @param listener
	 *            监听方法
	 */
	public void setFooterClickListener(OnClickListener listener) {
		if (moreTextView != null) {
			moreTextView.setOnClickListener(listener);
		}
	}

	/**
	 * 预先测量视图的大小
	 */
	private void measureView(View child) {
		// A view inflated with a null parent has no layout params, so full width and wrap height
		// are assumed.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed height is measured exactly; match or wrap heights are measured unconstrained to
		// get the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Places views three to a row, starting a new row at indexes 0, 3, 6 and so on; it always
	 * starts a fresh row rather than filling a partial last row, so 7 views make rows of 3, 3 and
	 * 1.
	 */
	public void addItems(List<View> items) {
		TableRow row = null;
		for (int i = 0; i < items.size(); i++) {
			if (i % 3 == 0) {
				row = new TableRow(context);
				tableLayout.addView(row);
			}
			row.addView(items.get(i));
		}
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy年MM月dd日  HH:mm");
		Date date = new Date();
		String dateStr = format.format(date);
		lastUpdatedTextView.setText("最近更新:" + dateStr);

		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tableParams.setMargins(5, 5, 5, 5);

		// Counts the existing cells assuming every row but the last holds 3; rows of 3, 3 and 2
		// give (3 - 1) * 3 + 2 = 8.
		int itemCount = 0;
		if (tableLayout.getChildCount() == 1) {
			itemCount = ((TableRow) (tableLayout.getChildAt(tableLayout
					.getChildCount() - 1))).getChildCount();
		} else if (tableLayout.getChildCount() > 1) {
			itemCount = (tableLayout.getChildCount() - 1)
					* 3
					+ ((TableRow) (tableLayout.getChildAt(tableLayout
							.getChildCount() - 1))).getChildCount();
		}

		TableRow row = null;
		// When the adapter has shrunk, trims cells from index adapter.getCount() on. With 8 cells
		// and a count of 4: i=4 cuts row 1 to one cell, i=5 finds nothing left to cut, and i=6
		// starts a row, so rows from index 2 are removed, leaving 3 + 1 cells.
		if (itemCount > adapter.getCount()) {
			int startIdx = -1;
			for (int i = adapter.getCount(); i < itemCount; i++) {
				row = ((TableRow) tableLayout.getChildAt(i / 3));

				if (i % 3 != 0) {
					for (int j = row.getChildCount() - 1; j >= (i % 3); j--) {
						row.removeViewAt(j);
					}
				} else {
					startIdx = (i / 3);
					break;
				}

			}

			if (startIdx != -1) {
				while (tableLayout.getChildCount() > startIdx) {
					tableLayout.removeViewAt(startIdx);
				}
			}
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			if (i % 3 == 0) {
				row = (TableRow) tableLayout.getChildAt((i / 3));
				// Rows made here carry their 1-based index as a tag; a missing row, or one without
				// that tag, leads to a new row appended at the end of the table.
				if (row == null || !Integer.valueOf(i / 3 + 1).equals(row.getTag())) {
					row = new TableRow(context);
					row.setTag(i / 3 + 1);
					tableLayout.addView(row, rowParams);
				}
			}

			// An existing cell is passed to getView to be rebound; only a cell that did not exist
			// yet is added to the row, with 5 px margins.
			View v = row.getChildAt(i % 3);
			boolean isnull = (v == null);

			v = adapter.getView(i, v, null);

			if (isnull) {
				row.addView(v, tableParams);
			}

		}
	}

	/**
	 * Shows the refreshing header without calling the refresh listener.
	 */
	public void startRefreshing() {
		state = STATE_REFRESHING;
		updateHeaderState();
	}

	/**
	 * Collapses the header without changing the time text.
	 */
	public void stopRefreshing() {
		state = STATE_DONE;
		updateHeaderState();
	}
}

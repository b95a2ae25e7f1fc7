/*
 * A ListView with the same pull-to-refresh header, attached as a non-selectable list header, plus
 * an optional loading footer that can be attached and detached. onScroll keeps the first visible
 * position, and a pull starts only while it is 0; touch events then move the header through pull,
 * release, refreshing and done. updateHeaderState redraws the header for each state and stamps the
 * update time on done. The view also forwards scroll callbacks to an OnScrollStateChangedListener
 * and can block drag scrolling through setCanScrollable.
 */
package com.renrelin.frame.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_RELEASE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_HOLD = 4;
	/**
	 * Same value as STATE_DONE, so idle and done are one state.
	 */
	private static final int STATE_IDLE = 3;

	private LinearLayout footerView = null;
	private TextView moreTextView = null;
	private LinearLayout loadingLayout = null;
	
	private boolean footerHidden = false;

	private RotateAnimation pullAnimation;
	private RotateAnimation releaseAnimation;

	private LayoutInflater inflater;
	private LinearLayout headerLayout;
	private RelativeLayout contentLayout;

	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private int headerWidth;
	private int headerHeight;
	private int startY;

	private boolean touching;
	private boolean shouldRefresh;

	/**
	 * Set from onScroll, which this view registers on itself in initViews; pulls start only when
	 * it is 0.
	 */
	private int firstVisibleItem;
	private int state;
	private float downX = -1.0f;
	private float downY = -1.0f;

	private OnRefreshListener refreshListener;
	private boolean headerEnabled;
	
	/**
	 * True means the footer is not attached yet and the next addFooter must add it; addFooter
	 * clears it and removeFooter sets it again.
	 */
	private boolean footerAdded = true;
	/**
	 * When false, move events are not passed to ListView, so the list does not scroll under a
	 * drag.
	 */
	private boolean scrollable = true;
	
	private OnScrollStateChangedListener scrollListener;

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy年MM月dd日  HH:mm");

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RefreshListView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		inflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) inflater.inflate(R.layout.header_view,
				null);
		contentLayout = (RelativeLayout) headerLayout
				.findViewById(R.id.head_contentLayout);
		arrowImageView = (ImageView) headerLayout
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headerLayout
				.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerLayout
				.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerLayout
				.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerWidth = headerLayout.getMeasuredWidth();

		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
		headerLayout.invalidate();

		// Added as a header view with isSelectable false; the negative padding set above keeps it
		// hidden until pulled.
		addHeaderView(headerLayout, null, false);
		// The view registers itself, and a ListView keeps one scroll listener, so setting another
		// from outside would stop firstVisibleItem updating; outside code uses
		// setOnScrollStateChangedListener instead.
		setOnScrollListener(this);

		pullAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullAnimation.setInterpolator(new LinearInterpolator());
		pullAnimation.setDuration(300);
		pullAnimation.setFillAfter(true);

		releaseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		releaseAnimation.setInterpolator(new LinearInterpolator());
		releaseAnimation.setDuration(300);
		releaseAnimation.setFillAfter(true);

		state = STATE_IDLE;

		headerEnabled = false;
	}

	/**
	 * Casts to LinearLayout.LayoutParams, so the content layout's parent in header_view must be a
	 * LinearLayout.
	 */
	public void setMarginTop(int topMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		params.topMargin = topMargin;
		contentLayout.setLayoutParams(params);
	}

	public void startRefreshing() {
		state = STATE_REFRESHING;
		updateHeaderState();
	}

	public void stopRefreshing() {
		state = STATE_DONE;
		updateHeaderState();
	}

	/**
	 * Inflates the footer once and attaches it only while footerAdded is true, so repeated calls
	 * never add it twice.
	 */
	public void addFooter() {
		if (footerView == null) {
			footerView = (LinearLayout) inflater.inflate(R.layout.footer_view,
					null);
			moreTextView = (TextView) footerView.findViewById(R.id.more_id);
			loadingLayout = (LinearLayout) footerView.findViewById(R.id.load_id);
		}
		
		if(footerAdded) {
			addFooterView(footerView);
			
			footerAdded = false;
		}
	}

	/**
	 * Acts only after the footer has been inflated once; it reattaches a removed footer before
	 * showing the spinner.
	 */
	public void showFooterLoading() {
		if (footerView != null) {
			
			addFooter();
			
			footerView.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showFooterMore() {
		if (footerView != null) {
			
			addFooter();
			
			footerView.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Detaches the footer but keeps the inflated view, so the show methods can attach it again.
	 */
	public void removeFooter() {
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
			removeFooterView(footerView);
			footerAdded = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (scrollListener != null) {
			scrollListener.onScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollListener != null) {
			scrollListener.onStateChanged(scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = false;
		if (headerEnabled) {
			switch (event.getAction()) {
			// 用户按下
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts with the first item visible can begin a pull; in a list
				// scrolled down the touch just scrolls.
				if (firstVisibleItem == 0 && !touching) {
					touching = true;
					startY = (int) event.getY();
					downX = event.getX(0);
					downY = event.getY(0);
				}
				break;
			// 用户松开
			case MotionEvent.ACTION_UP:
				if (state != STATE_REFRESHING && state != STATE_HOLD) {

					if (state == STATE_DONE) {
					}

					if (state == STATE_PULL) {
						state = STATE_DONE;
						updateHeaderState();
					}

					if (state == STATE_RELEASE) {
						state = STATE_REFRESHING;
						updateHeaderState();
						notifyRefresh();
						footerHidden = false;
					}
				}
				touching = false;
				shouldRefresh = false;
				break;
			// A cancelled gesture collapses an unfinished pull without refreshing.
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_PULL || state == STATE_RELEASE) {
					state = STATE_DONE;
					updateHeaderState();
				}
				touching = false;
				shouldRefresh = false;
				break;
			// 用户拖动
			case MotionEvent.ACTION_MOVE:
				int currY = (int) event.getY();

				if (!touching && firstVisibleItem == 0) {
					touching = true;
					startY = currY;
				}
				if (state != STATE_REFRESHING && touching
						&& state != STATE_HOLD) {
					if (state == STATE_RELEASE) {

						// Keeps the list pinned to its first row while the header is being pulled.
						setSelection(0);
						if (((currY - startY) / 3) < headerHeight
								&& (currY - startY) > 0) {
							state = STATE_PULL;
							updateHeaderState();
						} else if ((currY - startY) <= 0) {
							state = STATE_DONE;
							updateHeaderState();
						}
					}

					if (state == STATE_PULL) {
						setSelection(0);
						// The finger travels three times the header height to arm the refresh; a
						// 60 px header needs 180 px.
						if (((currY - startY) / 3) >= headerHeight) {
							state = STATE_RELEASE;
							shouldRefresh = true;
							updateHeaderState();
						} else if ((currY - startY) <= 0) {
							state = STATE_DONE;
							updateHeaderState();
						}
					}

					if (state == STATE_DONE) {
						if ((currY - startY) > 0) {
							state = STATE_PULL;
							updateHeaderState();
						}
					}

					if (state == STATE_PULL) {
						// With a 60 px header and a 120 px drag the padding is -60 + 40 = -20, so
						// two thirds of the header shows.
						headerLayout.setPadding(0, -1 * headerHeight
								+ (currY - startY) / 3, 0, 0);
					}

					if (state == STATE_RELEASE) {
						headerLayout.setPadding(0, (currY - startY) / 3
								- headerHeight, 0, 0);
					}
				}
				break;
			default:
				break;
			}
		}

		// When scrolling is blocked, move events skip ListView and return false; every other event
		// goes to ListView.
		return !(event.getAction() == MotionEvent.ACTION_MOVE && !scrollable) ? super.onTouchEvent(event) : handled;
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
			break;

		case STATE_PULL:
			progressBar.setVisibility(View.GONE);

			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);

			if (shouldRefresh) {
				shouldRefresh = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(releaseAnimation);
				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			break;

		case STATE_REFRESHING:
			headerLayout.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新");

			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;

		// Done also stamps the current time, so stopRefreshing and refreshComplete both update it.
		case STATE_DONE:
			headerLayout.setPadding(0, -1 * headerHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			tipsTextView.setText("下拉刷新");

			lastUpdatedTextView.setText("最近更新:"+dateFormat.format(new Date()));
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		}
	}

	public void setHeaderRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		headerEnabled = true;
	}

	public void setCanScrollable(boolean scrollable){
		this.scrollable = scrollable;
	}
	
	/**
	 * Needs addFooter to have run first, because moreTextView stays null until the footer is
	 * inflated.
	 */
	public void setFooterClickListener(OnClickListener listener) {
		moreTextView.setOnClickListener(listener);
	}

	public void refreshComplete() {
		state = STATE_DONE;

		lastUpdatedTextView.setText("最近更新:"+dateFormat.format(new Date()));

		updateHeaderState();
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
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
	 * Overloads rather than overrides ListView.setAdapter(ListAdapter), so only calls whose
	 * argument is typed as BaseAdapter stamp the time.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText("最近更新:"+dateFormat.format(new Date()));
		super.setAdapter(adapter);
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		scrollListener = listener;
	}
	
	public interface OnScrollStateChangedListener {
		
		public void onStateChanged(int state);
		
		public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void showFooterView() {
		addFooter();
	}

	public void hideFooterView() {
		removeFooter();
	}

	/**
	 * Alias for startRefreshing: opens the header without calling the listener.
	 */
	public void beginLoad() {
		startRefreshing();
	}

	public void completeRefresh() {
		refreshComplete();
	}
}

/*
 * Stacks a header, a content view built by the subclass and a footer vertically, and hides the
 * header and footer with negative padding. It reveals one of them by scrolling the whole layout:
 * negative scrollY shows the header and positive scrollY shows the footer. onInterceptTouchEvent
 * decides when a vertical drag at an edge belongs to this layout, and onTouchEvent then moves it.
 * On release it either parks the layout at the header or footer height and calls the listener, or
 * animates it back to zero. headerState and footerState carry the stages that both the touch code
 * and the public refresh calls read.
 */
package com.altavio.view.pullRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.altavio.R;

/**
 * Container that shows a header when its view is pulled down at the top (refresh) and a footer
 * when it is pulled up at the bottom (load more), and reports both to its OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * These stages are shared by header and footer: resting, pulled short of full height, pulled
     * far enough that lifting the finger starts work, and refreshing until onRefreshComplete.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * Finger travel is divided by this, so a 100 px drag scrolls the layout 50 px.
     */
    private static final float FRICTION = 2f;

    T refreshableView;
    private TextView headerText;
    private TextView footerText;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private final int headerHeight;
    private final int footerHeight;
    /**
     * A move must exceed this distance before the gesture counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private final Scroller scroller;
    private OnRefreshListener<T> refreshListener;
    private boolean pullLoadEnabled = false;
    /**
     * When false, the footer shows its no-more text whatever its state, and a pull-up release
     * never starts a load.
     */
    private boolean hasMoreData = true;
    private int headerState = STATE_RESET;
    private int footerState = STATE_RESET;
    /**
     * Y of the last handled touch; each drag step is measured from it, not from the down point.
     */
    private float lastY;
    private boolean beingDragged;
    /**
     * Direction of the current drag, fixed when the drag starts: true reveals the header, false
     * the footer.
     */
    private boolean pullingDown;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp are turned into pixels; at density 2 the header is 120 px and the footer 100
        // px, and these are also the release thresholds.
        headerHeight = (int) (60 * density);
        footerHeight = (int) (50 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);

        View header = inflate(context, R.layout.pull_to_refresh_header, null);
        headerProgress = (ProgressBar) header.findViewById(R.id.pb_pull_header);
        headerText = (TextView) header.findViewById(R.id.tv_pull_header);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        // This is called from the superclass constructor, so a subclass's own field initialisers
        // have not run yet when it executes.
        refreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 lets the content take all the space left after the fixed
        // header and footer.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        View footer = inflate(context, R.layout.pull_to_load_footer, null);
        footerProgress = (ProgressBar) footer.findViewById(R.id.pb_pull_footer);
        footerText = (TextView) footer.findViewById(R.id.tv_pull_footer);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));

        // Negative padding pushes the header above and the footer below the visible area, so at
        // scrollY 0 only the content shows.
        setPadding(0, -headerHeight, 0, -footerHeight);
        updateHeader(STATE_RESET);
        updateFooter(STATE_RESET);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        this.pullLoadEnabled = enabled;
    }

    /**
     * false shows "no more" in the footer; pulling up then only bounces back.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // While a load is running the footer is left alone, so its progress stays visible until
        // onRefreshComplete.
        if (footerState != STATE_REFRESHING) {
            updateFooter(STATE_RESET);
        }
    }

    /**
     * Ends the header refresh and the footer load and hides both.
     */
    public void onRefreshComplete() {
        updateHeader(STATE_RESET);
        updateFooter(STATE_RESET);
        smoothScrollTo(0);
    }

    /**
     * Shows the refreshing header after delayMillis and calls onPullDownToRefresh.
     */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread after the delay. A header refresh already running is
                // not started twice, but a running footer load does not block it.
                if (headerState == STATE_REFRESHING) {
                    return;
                }
                if (smoothScroll) {
                    smoothScrollTo(-headerHeight);
                } else {
                    scrollTo(0, -headerHeight);
                }
                startRefreshing(true);
            }
        }, delayMillis);
    }

    /** Other names screens use for onRefreshComplete and doPullRefreshing. */
    public void refreshComplete() {
        onRefreshComplete();
    }

    public void finishRefresh() {
        onRefreshComplete();
    }

    public void finishRefreshing() {
        onRefreshComplete();
    }

    public void setRefreshing(boolean smoothScroll, long delayMillis) {
        doPullRefreshing(smoothScroll, delayMillis);
    }

    public void startRefresh(boolean smoothScroll, long delayMillis) {
        doPullRefreshing(smoothScroll, delayMillis);
    }

    public void startRefreshing(boolean smoothScroll, long delayMillis) {
        doPullRefreshing(smoothScroll, delayMillis);
    }

    /**
     * States are set before the listener runs, so a listener that calls onRefreshComplete at once
     * ends in the reset state.
     */
    private void startRefreshing(boolean header) {
        if (header) {
            updateHeader(STATE_REFRESHING);
        } else {
            updateFooter(STATE_REFRESHING);
        }
        if (refreshListener != null) {
            if (header) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void updateHeader(int state) {
        headerState = state;
        headerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        headerText.setText(state == STATE_REFRESHING ? "正在刷新..." : state == STATE_RELEASE ? "松开后刷新" : "下拉可以刷新");
    }

    private void updateFooter(int state) {
        footerState = state;
        footerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        // hasMoreData false wins over every state in the text choice.
        footerText.setText(!hasMoreData ? "没有更多数据了" : state == STATE_REFRESHING ? "正在加载..."
                : state == STATE_RELEASE ? "松开后加载更多" : "上拉加载更多");
    }

    private boolean isRefreshing() {
        // Used to refuse new drags while either end is busy.
        return headerState == STATE_REFRESHING || footerState == STATE_REFRESHING;
    }

    private void smoothScrollTo(int y) {
        // Stops any animation in flight so the new one starts from the present scroll position,
        // reaching the target in 250 ms.
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame the scroller yields the next Y; scrolling there and invalidating asks for
        // another frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the start point; because nothing is intercepted yet, the
                // content view keeps taps and its own scrolling.
                lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging has started, every further event is intercepted; while refreshing,
                // no new drag can begin.
                if (beingDragged || isRefreshing()) {
                    break;
                }
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    // The direction must match the edge the subclass reports: down at the top, or
                    // up at the bottom when pull-load is enabled. A move the other way stays with
                    // the content.
                    if (dy > 0 && isReadyForPullDown()) {
                        beingDragged = true;
                        pullingDown = true;
                    } else if (dy < 0 && pullLoadEnabled && isReadyForPullUp()) {
                        beingDragged = true;
                        pullingDown = false;
                    }
                    if (beingDragged) {
                        // Restarting the measurement here keeps the first drag step from jumping
                        // by the slop distance.
                        lastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Example: at scrollY -40, a finger moving down 30 px gives -40 - 15 = -55.
                int y = (int) (getScrollY() - dy / FRICTION);
                if (pullingDown) {
                    // Clamping keeps a pull-down from scrolling past zero into the footer side;
                    // the max below does the same for pull-up.
                    y = Math.min(0, y);
                    scrollTo(0, y);
                    // With a 120 px header, scrollY -130 reads as release and -100 as pull.
                    updateHeader(-y >= headerHeight ? STATE_RELEASE : STATE_PULL);
                } else {
                    y = Math.max(0, y);
                    scrollTo(0, y);
                    updateFooter(y >= footerHeight ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                // Only a drag that ended in the release stage starts work, and the layout stays
                // parked at the full header or footer height while that work runs.
                if (pullingDown && headerState == STATE_RELEASE) {
                    smoothScrollTo(-headerHeight);
                    startRefreshing(true);
                } else if (!pullingDown && footerState == STATE_RELEASE && hasMoreData) {
                    smoothScrollTo(footerHeight);
                    startRefreshing(false);
                } else {
                    // Short pulls reset both ends and animate back to zero.
                    updateHeader(STATE_RESET);
                    updateFooter(STATE_RESET);
                    smoothScrollTo(0);
                }
                return true;
        }
        return false;
    }
}

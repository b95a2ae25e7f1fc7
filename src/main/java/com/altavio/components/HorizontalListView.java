/*
 * Creates a child view for every adapter item at once and lays them side by side at their natural
 * widths, shifted left by scrollPos. Scrolling moves the existing children and never creates new
 * ones. dataChanged controls whether onMeasure and onLayout rebuild the children, and the adapter
 * observer sets it. Every touch goes to a GestureDetector after normal dispatch: a drag moves the
 * row by the drag distance, a fling drives a Scroller frame by frame, and a tap clicks the child
 * under the finger.
 */
package com.altavio.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/** AdapterView that lays its items out in a row and scrolls them sideways. */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Starts true so that the first measure pass builds the children.
     */
    private boolean dataChanged = true;
    /**
     * Pixels of content scrolled past the left padding; scrollTo keeps it within 0..maxScroll.
     */
    private int scrollPos;
    /**
     * Set in positionChildren as the total content width minus the view width, never below 0.
     */
    private int maxScroll;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // On invalidation the row returns to its start before it is rebuilt.
            scrollPos = 0;
            onChanged();
        }
    };
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself every frame while the scroller is still moving; onDown
            // stops it through forceFinished.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX());
                post(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // When the motion is more horizontal than vertical, the parent is asked not to
                // intercept, so an enclosing vertical scroller does not take the gesture.
                if (getParent() != null && Math.abs(distanceX) > Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which scrolls the content
                // forward; for example, scrollPos 100 with distanceX 15 gives 115 before clamping.
                scrollTo(scrollPos + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has a negative velocityX but
                // must increase scrollPos; the range 0..maxScroll keeps the fling inside the
                // content.
                scroller.fling(scrollPos, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
                post(flingRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position because every item is a child in order.
                // Child bounds already include the scroll shift, so they compare directly with the
                // tap x.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter keeps its changes from rebuilding this view after it has
        // been replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollPos = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // The view has no selection, so it returns null.
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // Adding scrollPos turns the on-screen left edge into a content offset; for example,
            // padding 10, scrollPos 50 and child left 210 scroll to 250.
            scrollTo(getChildAt(position).getLeft() + scrollPos - getPaddingLeft());
        }
    }

    private void scrollTo(int x) {
        scrollPos = Math.max(0, Math.min(maxScroll, x));
        positionChildren();
    }

    private void buildChildren() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter creates a fresh view for each item.
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // Items without layout params get their natural width and the full height.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds the child without requesting another layout pass while one is
            // already running.
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildChildren();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int available = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is exact; MATCH_PARENT and WRAP_CONTENT are negative constants, so
            // those items are measured unconstrained at their natural width.
            int childWidth = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed height is exact; an unconstrained parent gives an unconstrained child;
            // MATCH_PARENT under an exact parent fills the available height; every other case gets
            // at most the available height.
            int childHeight = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(available, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    && heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(childWidth, childHeight);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width is taken from the spec whatever its mode, so content wider than the view is
        // reached by scrolling.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // When the height is not fixed, the view wants the tallest child plus padding, limited by
        // the spec.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        buildChildren();
        positionChildren();
    }

    private void positionChildren() {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x - scrollPos, top, x - scrollPos + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: no padding, children 600 px wide in total and a view 400 px wide give maxScroll
        // 200; content narrower than the view gives 0.
        maxScroll = Math.max(0, x + getPaddingRight() - getWidth());
        // After the data shrinks or the view widens, scrollPos can exceed the new maximum. It is
        // clamped and the children are placed again, and the second pass stops because the two
        // values are then equal.
        if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
            positionChildren();
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first, so their own clicks still work, and the detector sees
        // every event; the result is true when either side used it.
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}

/*
 * Draws a vertical list of adapter items around a fixed center row and lets touch move that list.
 * The gesture detector turns drags into direct doScroll calls, and it turns flings and taps into
 * Scroller runs. computeScroll replays those runs as pixel deltas into the same doScroll. doScroll
 * keeps the selected index and a sub-row pixel offset in step, moving currentItem whenever the
 * offset passes half a row. When the Scroller is done and no finger is down, computeScroll starts
 * a snap run that brings the offset back to zero and then reports that scrolling has ended.
 */
package com.altavio.components.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: draws the adapter's items, scrolls and flings by touch, snaps to the
 * nearest item and reports item changes and scrolling start/end to its listeners.
 */
public class WheelView extends View {

    /**
     * Duration in milliseconds of both tap scrolls and the snap back to a whole row.
     */
    private static final int SNAP_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final int itemHeight;
    /**
     * Pixel shift of the rows from their rest position, positive meaning down; doScroll keeps it
     * within plus or minus half a row.
     */
    private int scrollingOffset;
    private boolean isScrolling;
    /**
     * True while a finger drags the rows, so computeScroll does not snap them back under the
     * finger.
     */
    private boolean dragging;
    /**
     * Scroller position already applied; every run starts at 0, so this is reset before each new
     * run.
     */
    private int lastScrollY;
    private Scroller scroller;
    private final GestureDetector gestureDetector;
    private final TextPaint valuePaint;
    private final TextPaint itemsPaint;
    private final Paint linePaint;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        valuePaint.setColor(0xff333333);
        itemsPaint = new TextPaint(valuePaint);
        itemsPaint.setColor(0xff999999);
        linePaint = new Paint();
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or snap as soon as the finger lands, so a touch catches a moving
                // wheel.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                startScrolling();
                // distanceY is the old position minus the new one, so it is negated to make a
                // downward drag positive.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                dragging = false;
                startScrolling();
                lastScrollY = 0;
                // The fling starts at 0 with very wide limits; computeScroll then feeds its
                // per-frame deltas to doScroll.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Example: with 40 px rows in a 200 px view, a tap at y=190 gives round(90/40)=2,
                // and scrollBy(2) brings the item two below the center into it.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                if (rows != 0) {
                    scrollBy(rows);
                }
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The offset is cleared but currentItem is kept, so it may point past the end of a shorter
        // new adapter.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item without animation; a cyclic wheel wraps an out-of-range index, otherwise it
     * is ignored. Changing listeners hear of a change.
     */
    public void setCurrentItem(int index) {
        scrollingOffset = 0;
        setCurrent(index);
        invalidate();
    }

    private void setCurrent(int index) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps negative values too: with 5 items, -1 becomes ((-1 % 5) + 5) % 5 = 4.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy so a listener can add listeners during the callback without
            // breaking the loop.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        // Stops the old Scroller's run first, because the replacement starts idle and the old one
        // is discarded.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    /** Colour of the selected row. */
    public void setValueColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Listeners hear of the start once per scroll, however many drag or fling events follow, until
     * finishScrolling clears the flag.
     */
    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        isScrolling = false;
        invalidate();
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private void scrollBy(int rows) {
        startScrolling();
        scroller.forceFinished(true);
        lastScrollY = 0;
        // A negative distance moves the rows up, bringing later items toward the center.
        scroller.startScroll(0, 0, 0, -rows * itemHeight, SNAP_DURATION);
        invalidate();
    }

    /** Moves the items by delta pixels (down is positive), passing the current item on the way. */
    private void doScroll(int delta) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        scrollingOffset += delta;
        // Example with 40 px rows: an offset of 50 gives rows=round(1.25)=1, the previous item
        // becomes current, and 10 px of offset remain.
        int rows = Math.round((float) scrollingOffset / itemHeight);
        int pos = currentItem - rows;
        int count = adapter.getItemCount();
        if (!cyclic) {
            // Without wrapping, the index is held at the ends, and the unused rows stay in the
            // offset.
            if (pos < 0) {
                rows = currentItem;
                pos = 0;
            } else if (pos >= count) {
                rows = currentItem - count + 1;
                pos = count - 1;
            }
        }
        int offset = scrollingOffset - rows * itemHeight;
        setCurrent(pos);
        // Limits the shift to half a row, so at either end of a non-cyclic list the rows can be
        // dragged only that far past the last item.
        scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            invalidate();
        } else if (isScrolling && !dragging) {
            if (scrollingOffset != 0) {
                lastScrollY = 0;
                scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
                invalidate();
            } else {
                finishScrolling();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a parent scroll container from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Lifting the finger clears dragging and schedules a frame, so computeScroll can snap to a
        // whole row.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width allows room for at least two characters, plus two more digit widths as
        // margin.
        int chars = adapter != null ? Math.max(adapter.getMaxTextLength(), 2) : 2;
        int width = (int) (valuePaint.measureText("0") * (chars + 2)) + getPaddingLeft() + getPaddingRight();
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The two lines bracket the center row where the selected item rests.
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
        if (adapter == null || adapter.getItemCount() == 0 || width <= 0) {
            return;
        }
        int count = adapter.getItemCount();
        // Draws one extra row beyond each visible edge so rows slide in while scrolling; 5 visible
        // items draw rows -3 through 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            SpannableString text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), i == 0 ? valuePaint : itemsPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).setMaxLines(1).build();
            // Each row is placed a whole number of rows from the center, shifted by the current
            // scroll offset.
            float rowCenter = center + i * itemHeight + scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), rowCenter - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}

/*
 * openFraction, from 0 to 1, is the single state that places the drawer. onLayout puts the content
 * fully open against its edge with the handle beside it, and applyOffset then translates both
 * toward that edge by the hidden part of the content, so a closed drawer shows only the handle.
 * Every open, close and toggle goes through moveTo, which sets expanded at once and then either
 * jumps or animates the fraction. The open and close listeners fire when expanded changes, not
 * when the animation ends. The parts are found in onFinishInflate, or in onMeasure if one is still
 * missing.
 */
package com.altavio.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer of a handle and a content view that slides in from one side (attribute "direction":
 * topToBottom, bottomToTop (default), leftToRight, rightToLeft). The handle and content are the
 * views named by the "handle"/"content" attributes, else the first and second child. Tapping the
 * handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    public interface OnDrawerOpenListener {
        void onDrawerOpen();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClose();
    }

    public static final int DIRECTION_TOP_TO_BOTTOM = 0;
    public static final int DIRECTION_BOTTOM_TO_TOP = 1;
    public static final int DIRECTION_LEFT_TO_RIGHT = 2;
    public static final int DIRECTION_RIGHT_TO_LEFT = 3;
    /**
     * Each array index equals its direction constant, so the attribute may give either the name or
     * the number.
     */
    private static final String[] DIRECTIONS = {"topToBottom", "bottomToTop", "leftToRight", "rightToLeft"};

    private int direction = DIRECTION_BOTTOM_TO_TOP;
    private int handleId;
    private int contentId;
    private View handle;
    private View content;
    /**
     * Holds the target state, updated at the start of each move; openFraction can lag behind it
     * while an animation runs.
     */
    private boolean expanded;
    /** 0 closed .. 1 open. */
    private float openFraction;
    private ValueAnimator animator;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public MultiDirectionSlidingDrawer(Context context) {
        super(context);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("handle".equals(name)) {
                    // Attributes are matched by bare name in any namespace; a value that is not a
                    // resource reference reads as 0, which falls back to child order.
                    handleId = attrs.getAttributeResourceValue(i, 0);
                } else if ("content".equals(name)) {
                    contentId = attrs.getAttributeResourceValue(i, 0);
                } else if ("direction".equals(name)) {
                    String value = attrs.getAttributeValue(i);
                    for (int d = 0; d < DIRECTIONS.length; d++) {
                        // "leftToRight" and "2" both select 2; an unknown value keeps bottomToTop.
                        if (DIRECTIONS[d].equals(value) || String.valueOf(d).equals(value)) {
                            direction = d;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    private void findParts() {
        // With ids the views can be any descendants; without them the first two children are used.
        // With fewer than two children, content is null and the drawer lays nothing out.
        handle = handleId != 0 ? findViewById(handleId) : getChildAt(0);
        content = contentId != 0 ? findViewById(contentId) : getChildAt(1);
        if (handle != null) {
            // Any earlier click listener on the handle is replaced.
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToggle();
                }
            });
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    /** Opens at once. */
    public void open() {
        moveTo(true, false);
    }

    public void close() {
        // Closes at once, without animation.
        moveTo(false, false);
    }

    public void animateToggle() {
        // The toggle uses the target state, so a tap during an animation reverses it from the
        // current fraction.
        moveTo(!expanded, true);
    }

    private void moveTo(final boolean open, boolean animate) {
        if (animator != null) {
            // Cancelling keeps two animators from fighting; the new animation starts from the
            // current fraction, so the motion stays continuous.
            animator.cancel();
        }
        // Computed before expanded is updated, so calling open() on an open drawer fires no
        // listener.
        boolean changed = expanded != open;
        expanded = open;
        if (animate) {
            animator = ValueAnimator.ofFloat(openFraction, open ? 1f : 0f);
            // Every animated move takes 250 ms, even one that starts halfway.
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOpenFraction((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            setOpenFraction(open ? 1f : 0f);
        }
        // Listeners run at once, before the animation has finished.
        if (changed) {
            if (open && openListener != null) {
                openListener.onDrawerOpen();
            } else if (!open && closeListener != null) {
                closeListener.onDrawerClose();
            }
        }
    }

    private void setOpenFraction(float fraction) {
        openFraction = fraction;
        applyOffset();
    }

    private boolean isVertical() {
        return direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_BOTTOM_TO_TOP;
    }

    /** Shifts handle and content towards the closed side by the hidden part of the content. */
    private void applyOffset() {
        if (handle == null || content == null) {
            return;
        }
        // Before the content is measured its size is 0, so no shift applies until onLayout calls
        // this again.
        int size = isVertical() ? content.getMeasuredHeight() : content.getMeasuredWidth();
        // Example: content 400 px tall at fraction 0.25 gives a shift of 300. Bottom-to-top moves
        // both views down by 300, leaving 100 px of content above the bottom edge.
        float shift = (1f - openFraction) * size;
        if (direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_LEFT_TO_RIGHT) {
            // Drawers that open from the top or the left hide upward or leftward, so the shift is
            // negated.
            shift = -shift;
        }
        for (View v : new View[]{handle, content}) {
            if (isVertical()) {
                v.setTranslationY(shift);
            } else {
                v.setTranslationX(shift);
            }
        }
        // At fraction 0 the content is made invisible, so a closed drawer neither draws it nor
        // passes it touches.
        content.setVisibility(openFraction > 0f ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The parts are looked up again in case the children were added after inflation.
        if (handle == null || content == null) {
            findParts();
        }
        if (handle == null || content == null) {
            setMeasuredDimension(width, height);
            return;
        }
        // The handle is measured against the full specs with its own layout params.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        if (isVertical()) {
            // The content gets the space the handle leaves; for example, height 800 with a 60 px
            // handle leaves 740, filled exactly by MATCH_PARENT content and otherwise used as an
            // upper limit.
            int rest = Math.max(0, height - handle.getMeasuredHeight());
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rest,
                    content.getLayoutParams().height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
            // The drawer wants the handle plus the content along the sliding axis and the wider of
            // the two across it, both resolved against the specs.
            height = resolveSize(handle.getMeasuredHeight() + content.getMeasuredHeight(), heightMeasureSpec);
            width = resolveSize(Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth()), widthMeasureSpec);
        } else {
            int rest = Math.max(0, width - handle.getMeasuredWidth());
            content.measure(MeasureSpec.makeMeasureSpec(rest,
                    content.getLayoutParams().width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST), heightMeasureSpec);
            width = resolveSize(handle.getMeasuredWidth() + content.getMeasuredWidth(), widthMeasureSpec);
            height = resolveSize(Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight()), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (handle == null || content == null) {
            return;
        }
        int w = r - l, h = b - t;
        int hw = handle.getMeasuredWidth(), hh = handle.getMeasuredHeight();
        int cw = content.getMeasuredWidth(), ch = content.getMeasuredHeight();
        switch (direction) {
            case DIRECTION_TOP_TO_BOTTOM:
                // Top-to-bottom puts the content at the top with the handle just below it, both
                // centred across.
                content.layout((w - cw) / 2, 0, (w + cw) / 2, ch);
                handle.layout((w - hw) / 2, ch, (w + hw) / 2, ch + hh);
                break;
            case DIRECTION_LEFT_TO_RIGHT:
                content.layout(0, (h - ch) / 2, cw, (h + ch) / 2);
                handle.layout(cw, (h - hh) / 2, cw + hw, (h + hh) / 2);
                break;
            case DIRECTION_RIGHT_TO_LEFT:
                // Right-to-left puts the content against the right edge with the handle just to
                // its left, both centred vertically.
                content.layout(w - cw, (h - ch) / 2, w, (h + ch) / 2);
                handle.layout(w - cw - hw, (h - hh) / 2, w - cw, (h + hh) / 2);
                break;
            default:
                // The default, bottom-to-top, puts the content at the bottom with the handle just
                // above it.
                content.layout((w - cw) / 2, h - ch, (w + cw) / 2, h);
                handle.layout((w - hw) / 2, h - ch - hh, (w + hw) / 2, h - ch);
                break;
        }
        // Reapplied here because the sizes are known only now, which gives a drawer opened or
        // closed before layout its correct shift.
        applyOffset();
    }
}

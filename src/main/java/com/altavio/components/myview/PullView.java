/*
 * A frame whose own layout height is animated between two pixel bounds, startHeight and endHeight,
 * in response to vertical swipes; it holds caller views in an inner RelativeLayout beside a
 * background image. onTouchEvent records the touch-down Y. On release it calls animatePull toward
 * the end bound for a downward swipe or toward the start bound for an upward one. animatePull
 * marks the state PULL_AUTO and grows or shrinks getLayoutParams().height frame by frame. When it
 * finishes, it snaps to the bound, sets PULL_START or PULL_END and tells the
 * OnLayoutChangedListener. setParentView must be called before touches arrive.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.altavio.R;
import com.altavio.components.listeners.MyAnimationListener;

public class PullView extends FrameLayout {
    // 背景图片
    public ImageView bgImage;
    // 子布局
    private RelativeLayout contentLayout;
    /**
     * Parent scroller told to stop intercepting while a swipe is in progress; it must be set
     * through setParentView before any touch, since both the down and up branches dereference it.
     */
    private ScrollView parentScrollView;
    // 拉动的范围
    public int startHeight;
    /**
     * Collapsed and expanded heights in pixels, read from attributes or setHeightRange;
     * animatePull moves the layout height between them.
     */
    public int endHeight;
    // 自由拉动状态
    public enum State {
        PULL_START, PULL_END, PULL_AUTO
    }
    /**
     * PULL_AUTO while an animation runs, during which new touch-downs are refused; onAnimationEnd
     * sets PULL_START or PULL_END.
     */
    public State state = State.PULL_START;

    /**
     * Minimum vertical travel in pixels between touch-down and release for the release to count as
     * a swipe; anything shorter leaves the height alone.
     */
    private static final int PULL_THRESHOLD = 50;
    private static final float DAMPING_FACTOR = 2.5f;
    /**
     * Length of each height animation in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;

    private float touchStartY;

    final Object lock = new Object();

    /**
     * Notified when an animation settles; it defaults to the Context if that implements the
     * interface and is replaced by setOnLayoutChangedListener.
     */
    OnLayoutChangedListener layoutChangedListener;

    public interface OnLayoutChangedListener {
        /**
         * Receives true when the view has settled at endHeight and false when it has settled at
         * startHeight.
         */
        public void onPullStateChanged(boolean isPullEnd);
    }

    public PullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.pull_view, this);
        bgImage = (ImageView) findViewById(R.id.img_bg);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

        if (attrs != null) {
            // The code treats index 0 as the start height, 1 as the end height and 2 as the
            // background drawable. getDimension gives pixels and the cast truncates, so 40.7
            // becomes 40, and a missing value gives 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullView, 0, 0);
            startHeight = (int) a.getDimension(0, 0);
            endHeight = (int) a.getDimension(1, 0);

            Drawable drawable = a.getDrawable(2);
            if (drawable != null) {
                bgImage.setImageDrawable(drawable);
            }
            a.recycle();
        }
        // 默认起始状态
        state = State.PULL_START;
        // 尝试取得布局变化监听者
        if (context instanceof OnLayoutChangedListener) {
            layoutChangedListener = (OnLayoutChangedListener) context;
        }
    }

    public void setHeightRange(int startHeight, int endHeight) {
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    public void setParentView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only down and up matter: move events return false and the height does not follow the
        // finger, because the decision is made once from the net travel at release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = -1;
                // While animating, the touch-down is declined, so the rest of that gesture is not
                // delivered here.
                if (state == PullView.State.PULL_AUTO) {
                    return false;
                }
                touchStartY = ev.getY();
                // Keeps the ScrollView from taking over the gesture so this view receives the
                // matching up event.
                parentScrollView.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
                boolean ret = true;
                // Positive dy is a downward swipe. With a threshold of 50, dy 80 expands toward
                // endHeight, dy -60 collapses toward startHeight, and dy 20 changes nothing and
                // returns false.
                float dy = ev.getY() - touchStartY;
                if (dy >= PULL_THRESHOLD) {
                    animatePull(true);
                } else if (dy <= -PULL_THRESHOLD){
                    animatePull(false);
                } else {
                    ret = false;
                }
                // Interception is handed back to the parent on every release, whether or not a
                // pull started.
                parentScrollView.requestDisallowInterceptTouchEvent(false);
                return ret;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return false;
    }

    /**
     * Animates this view's layout height to endHeight when isTowardsEnd is true, otherwise to
     * startHeight, over ANIMATION_DURATION milliseconds. It returns at once, without changing
     * state, if the height is already at or beyond the target.
     */
    public void animatePull(final boolean isTowardsEnd) {
        if (isTowardsEnd && getLayoutParams().height >= endHeight
                || !isTowardsEnd && getLayoutParams().height <= startHeight) {
            return;
        }

        // Set before the animation starts so that touch-downs during it are refused.
        state = PullView.State.PULL_AUTO;

        synchronized (lock) {
            Animation an = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    if (interpolatedTime > 1.0) {
                        return;
                    } else {
                        if (isTowardsEnd) {
                            // Each frame moves the current height, not the starting one, by
                            // interpolatedTime of the remaining gap, so progress compounds. From
                            // 100 toward 400, a frame at 0.5 gives 100 + 0.5 * 300 = 250, and a
                            // frame at 1.0 lands exactly on 400.
                            lp.height = (int) (lp.height + (interpolatedTime * (endHeight - lp.height)));
                            if (lp.height > endHeight) {
                                lp.height = endHeight;
                            }
                        } else {
                            // The same scheme works downward: from 400 toward 100 at 0.5 gives 400
                            // - 300 * 0.5 = 250, and the clamp below keeps the result within the
                            // bound.
                            lp.height = (int) (lp.height - (lp.height - startHeight)
                                    * interpolatedTime);
                            if (lp.height < startHeight) {
                                lp.height = startHeight;
                            }
                        }
                        // Writing the params back and requesting layout makes the parent resize
                        // this view on every frame.
                        setLayoutParams(lp);
                        requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            an.setAnimationListener(new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    // Snaps to whichever bound was reached, then notifies the listener before
                    // recording the new state.
                    if (lp.height <= startHeight) {
                        lp.height = startHeight;
                        setLayoutParams(lp);
                        requestLayout();
                        if (layoutChangedListener != null) {
                            layoutChangedListener.onPullStateChanged(false);
                        }
                        state = State.PULL_START;
                    } else if (lp.height >= endHeight) {
                        lp.height = endHeight;
                        setLayoutParams(lp);
                        requestLayout();
                        if (layoutChangedListener != null) {
                            layoutChangedListener.onPullStateChanged(true);
                        }
                        state = State.PULL_END;
                    }
                }
            });
            an.setDuration(ANIMATION_DURATION);
            startAnimation(an);
        }
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        layoutChangedListener = listener;
    }

    /**
     * Children go into the inner RelativeLayout rather than directly into this frame; the next
     * three methods read the same inner layout.
     */
    public void addInnerView(View view) {
        contentLayout.addView(view);
    }

    public void clearInnerViews() {
        contentLayout.removeAllViews();
    }

    public int getInnerChildCount() {
        return contentLayout.getChildCount();
    }

    public View getInnerChild(int index) {
        return contentLayout.getChildAt(index);
    }

    public RelativeLayout getInnerView() {
        return contentLayout;
    }
}

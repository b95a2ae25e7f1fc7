/*
 * Fling scroller that picks its backing class by SDK level: android.widget.Scroller below 9 and
 * OverScroller from 9 on. Both subclasses forward the same sequence: fling starts the motion,
 * computeScrollOffset advances it and returns true while it is still moving, getCurrX and getCurrY
 * then give the position, and forceFinished stops it early.
 */
package com.altavio.components.photoView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

public abstract class ScrollerProxy {

    public static ScrollerProxy createScroller(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            // below 2.3
            return new PreGingerScroller(context);
        } else {
            // 2.3 and above
            return new GingerScroller(context);
        }

    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                               int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract int getCurrX();

    public abstract int getCurrY();

    private static class PreGingerScroller extends ScrollerProxy {

        private android.widget.Scroller scroller;

        public PreGingerScroller(Context context) {
            scroller = new android.widget.Scroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
                          int overX, int overY) {
            // Scroller has no overscroll, so overX and overY are dropped here and the fling stops
            // at the min and max bounds.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return scroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return scroller.getCurrY();
        }

    }

    /**
     * OverScroller exists from API 9, and createScroller builds this class only when SDK_INT is at
     * least 9.
     */
    @TargetApi(9)
    private static class GingerScroller extends ScrollerProxy {

        private OverScroller overScroller;

        public GingerScroller(Context context) {
            overScroller = new OverScroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return overScroller.computeScrollOffset();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
                          int overX, int overY) {
            // overX and overY let the fling run past the bounds by up to that many pixels before
            // it springs back.
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);

        }

        @Override
        public void forceFinished(boolean finished) {
            overScroller.forceFinished(finished);
        }

        @Override
        public int getCurrX() {
            return overScroller.getCurrX();
        }

        @Override
        public int getCurrY() {
            return overScroller.getCurrY();
        }

    }
}

/*
 * Lets a listener of the MyScrollView base class be written with only onScroll, which a default
 * method calls with each offset.
 */
package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;

/** MyScrollView whose listener is told the new scroll offset as onScroll. */
public class JScrollView extends MyScrollView {

    public interface OnScrollListener extends MyScrollView.OnScrollListener {
        void onScroll(int scrollY);

        /**
         * Implementers override only onScroll; onScrolled forwards to it.
         */
        @Override
        default void onScrolled(int yOffset) {
            onScroll(yOffset);
        }
    }

    public JScrollView(Context context) {
        super(context);
    }

    public JScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

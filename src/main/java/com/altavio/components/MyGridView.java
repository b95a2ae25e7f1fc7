/*
 * Grid view for use inside a scrolling parent. It measures itself tall enough to show every row,
 * and it swallows move events so that items are not selected while the finger drags.
 */
package com.altavio.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits inside the measure spec's size bits, because the top two
        // bits hold the mode. With AT_MOST the grid grows to fit all rows, so it never needs to
        // scroll itself.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // 如果是移动类型的事件（这里是ACTION_MOVE），直接返回
        // 不将事件分派给Item，即不让Item处理事件，这种方式可以避免手指在移动时，停止在选中的Item上，导致Item选中的问题
        return ev.getAction() == MotionEvent.ACTION_MOVE || super.dispatchTouchEvent(ev);
    }
}

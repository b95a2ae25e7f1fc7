/*
 * A RelativeLayout that inflates a divider layout and shows a title in its TextView, taken from
 * the first styleable attribute or set later through setSplitTitle.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.R;

/**
 * 带标题的分隔线
 */
public class SplitLineView extends RelativeLayout {
    private TextView titleView;

    public SplitLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Used by both constructors. Index 0 is the first attribute of the
     * SplitLineView styleable.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_split_line, this);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SplitLineView, 0, 0);
        String text = a.getString(0);
        // The string is read before recycle, since the TypedArray must not be used afterward;
        // titleView can be found only after inflate has added it.
        a.recycle();
        titleView = (TextView)findViewById(R.id.tv_split_line_title);
        titleView.setText(text);
    }

    public SplitLineView(Context context) {
        super(context, null);
        init(context, null);
    }

    public void setSplitTitle(String title) {
        titleView.setText(title);
    }
}

package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Circular (indeterminate) progress indicator. */
public class RoundProgressBar extends ProgressBar {

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;

import com.altavio.components.rounded.RoundedImageView;

/** Circular ImageView. */
public class RoundImageView extends RoundedImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

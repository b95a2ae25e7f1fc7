package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;

import com.altavio.components.rounded.RoundedImageView;

/** ImageView with rounded corners (5dp). */
public class RoundAngleImageView extends RoundedImageView {

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCornerRadius(5 * getResources().getDisplayMetrics().density);
    }
}

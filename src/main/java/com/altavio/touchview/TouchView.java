/*
 * A PhotoView subclass that adds nothing beyond the two standard view constructors, so it can be
 * created from code or from XML layouts.
 */
package com.altavio.touchview;

import android.content.Context;
import android.util.AttributeSet;

import com.altavio.components.photoView.PhotoView;

/** Zoomable view for large images. */
public class TouchView extends PhotoView {

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

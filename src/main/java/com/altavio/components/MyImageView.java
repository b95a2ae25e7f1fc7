package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measureListener != null) {
            measureListener.onMeasured(this.getMeasuredWidth(), this.getMeasuredHeight());
        }
	}

    public interface OnMeasureListener {
        public void onMeasured(int width, int height);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.measureListener = listener;
    }

    private OnMeasureListener measureListener;
}

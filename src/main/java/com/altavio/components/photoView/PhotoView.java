package com.altavio.components.photoView;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that zooms by pinch and double tap (see PhotoViewAttacher). */
public class PhotoView extends ImageView implements IPhotoView {

    private PhotoViewAttacher attacher;
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
        if (pendingScaleType != null) {
            attacher.setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
        attacher.update();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return attacher != null ? attacher.getScaleType() : super.getScaleType();
    }

    @Override
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    @Override
    public float getMinScale() {
        return attacher.getMinScale();
    }

    @Override
    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    @Override
    public float getMidScale() {
        return attacher.getMidScale();
    }

    @Override
    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public void setAllowParentInterceptOnEdge(boolean allow) {
        attacher.setAllowParentInterceptOnEdge(allow);
    }

    @Override
    public void setMinScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    @Override
    public void setMidScale(float midScale) {
        attacher.setMidScale(midScale);
    }

    @Override
    public void setMaxScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    @Override
    public boolean isZoomable() {
        return attacher.isZoomable();
    }

    @Override
    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    @Override
    public void zoomTo(float scale, float focalX, float focalY) {
        attacher.zoomTo(scale, focalX, focalY);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        attacher.setOnLongClickListener(listener);
    }

    @Override
    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    @Override
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }
}

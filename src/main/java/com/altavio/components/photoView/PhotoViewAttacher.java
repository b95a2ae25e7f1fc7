package com.altavio.components.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Pinch, double-tap and drag zoom for an ImageView: keeps a base matrix that fits the drawable by
 * the scale type and a user matrix on top of it, and reports taps to its listeners.
 */
public class PhotoViewAttacher implements IPhotoView, View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final int ZOOM_DURATION = 200;
    private static final int EDGE_NONE = -1, EDGE_LEFT = 0, EDGE_RIGHT = 1, EDGE_BOTH = 2;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private boolean zoomable = true;
    private boolean allowParentInterceptOnEdge = true;
    private int scrollEdge = EDGE_BOTH;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;
    private FlingRunnable currentFling;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                if ((scale < maxScale || factor < 1f) && (scale > minScale * 0.5f || factor > 1f)) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-dx, -dy);
                checkAndDisplayMatrix();
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                if (parent != null) {
                    boolean atEdge = scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx <= -1f)
                            || (scrollEdge == EDGE_RIGHT && dx >= 1f);
                    parent.requestDisallowInterceptTouchEvent(!(allowParentInterceptOnEdge && atEdge));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                currentFling = new FlingRunnable();
                currentFling.fling((int) -velocityX, (int) -velocityY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomable) {
                    return false;
                }
                float scale = getScale();
                float target = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View view = PhotoViewAttacher.this.imageView;
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(view, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(view, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** Recomputes the base matrix after the drawable or the view size changed. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float ws = vw / dw, hs = vh / dh;
            switch (scaleType) {
                case CENTER:
                    baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                    break;
                case CENTER_CROP:
                    float crop = Math.max(ws, hs);
                    baseMatrix.postScale(crop, crop);
                    baseMatrix.postTranslate((vw - dw * crop) / 2f, (vh - dh * crop) / 2f);
                    break;
                case CENTER_INSIDE:
                    float inside = Math.min(1f, Math.min(ws, hs));
                    baseMatrix.postScale(inside, inside);
                    baseMatrix.postTranslate((vw - dw * inside) / 2f, (vh - dh * inside) / 2f);
                    break;
                default:
                    RectF src = new RectF(0, 0, dw, dh);
                    RectF dst = new RectF(0, 0, vw, vh);
                    Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                            : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                            : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                    baseMatrix.setRectToRect(src, dst, fit);
                    break;
            }
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                matrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        float dx = 0, dy = 0;
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2f - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            dx = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right <= vw) {
            dx = vw - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    @Override
    public float getMinScale() {
        return minScale;
    }

    @Override
    public float getMaxScale() {
        return maxScale;
    }

    @Override
    public float getMidScale() {
        return midScale;
    }

    @Override
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    @Override
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    @Override
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public boolean isZoomable() {
        return zoomable;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    @Override
    public void zoomTo(float scale, float focalX, float focalY) {
        imageView.post(new ZoomRunnable(getScale(), scale, focalX, focalY));
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    @Override
    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!zoomable || imageView.getDrawable() == null) {
            if (viewTapListener != null || longClickListener != null) {
                gestureDetector.onTouchEvent(ev);
                return true;
            }
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                v.post(new ZoomRunnable(getScale(), minScale, rect.centerX(), rect.centerY()));
            }
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.scroller.forceFinished(true);
            currentFling = null;
        }
    }

    private class ZoomRunnable implements Runnable {
        private final float from, to, focalX, focalY;
        private final long start = System.currentTimeMillis();

        ZoomRunnable(float from, float to, float focalX, float focalY) {
            this.from = from;
            this.to = to;
            this.focalX = focalX;
            this.focalY = focalY;
        }

        @Override
        public void run() {
            float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) ZOOM_DURATION);
            float target = from + (to - from) * interpolator.getInterpolation(t);
            float factor = target / getScale();
            suppMatrix.postScale(factor, factor, focalX, focalY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                SDK16.postOnAnimation(imageView, this);
            }
        }
    }

    private class FlingRunnable implements Runnable {
        final ScrollerProxy scroller = ScrollerProxy.createScroller(imageView.getContext());
        private int currentX, currentY;

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int vw = imageView.getWidth(), vh = imageView.getHeight();
            int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - vw));
            int maxY = Math.max(0, Math.round(rect.height() - vh));
            currentX = startX;
            currentY = startY;
            if (maxX > 0 || maxY > 0) {
                scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY, 0, 0);
                imageView.post(this);
            }
        }

        @Override
        public void run() {
            if (currentFling != this || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            suppMatrix.postTranslate(currentX - x, currentY - y);
            checkAndDisplayMatrix();
            currentX = x;
            currentY = y;
            SDK16.postOnAnimation(imageView, this);
        }
    }
}

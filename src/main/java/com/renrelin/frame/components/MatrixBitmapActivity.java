/*
 * Full-screen image viewer: loads the image named by the "img" intent extra into an ImageView
 * placed by a matrix, then lets the user drag it with one finger and pinch-zoom it with two. The
 * touch listener first passes each event to a GestureDetector, where only a single tap is
 * consumed, and that tap closes the activity. Every other event drives a small state machine over
 * mode. matrix is the live transform, and savedMatrix snapshots it when a gesture starts, so each
 * move is rebuilt from that snapshot plus the total offset or scale since the gesture began rather
 * than by adding up per-event deltas.
 */
package com.renrelin.frame.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;

/**
 * @describe 使用Matrix操作图片大小、位置等
 */
public class MatrixBitmapActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * MODE_ZOOM is entered only when a second finger lands more than 10 px from the first.
	 */
	private static final int MODE_NONE = 0;		// 初始化状态
	private static final int MODE_DRAG = 1;		// 拖拽
	private static final int MODE_ZOOM = 2;		// 缩放
	/**
	 * Reset to MODE_NONE when any finger lifts, so lifting one of two fingers stops the zoom
	 * without starting a drag.
	 */
	private int mode = MODE_NONE;

	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken on ACTION_DOWN and on ACTION_POINTER_DOWN.
	 */
	private Matrix savedMatrix = new Matrix();	// 与之前图片相同的转换Matrix
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();		// 两手指之间的中点
	/**
	 * Finger spacing when the zoom began; the zoom factor is the current spacing divided by this
	 * value.
	 */
	private float startDistance;				// 手指两点之间的距离


	private GestureDetector gestureDetector = null;
	private Display display = null;

	/** 用来偏移的 */
	float offsetX = 0;
	/**
	 * Both centering offsets stay 0 unless the bitmap fits the display in width and in height.
	 */
	float offsetY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		display = DeviceUtil.getDefaultDisplay2(this);
		// The activity itself is the gesture listener, and only onSingleTapUp acts.
		gestureDetector = new GestureDetector(this);
		final ImageView imageView = new ImageView(MatrixBitmapActivity.this);
		// MATRIX scale type makes setImageMatrix control placement; the other scale types would
		// ignore the matrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		setContentView(imageView);

		Intent intent = getIntent();
		String urlImg = null;
		if (intent != null) {
			 // The extra's value goes straight to BitmapManage, which puts the image into
			 // imageView.
			 urlImg = intent.getStringExtra("img");
			
			BitmapManage bitmapManage = BitmapManage.getInstance(this);
			bitmapManage.displayImage(urlImg, imageView);
		}

		// The cast expects imageView to already hold a BitmapDrawable by this line.
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		if (bitmap != null && bitmap.getWidth() <= display.getWidth() && bitmap.getHeight() <= display.getHeight()) {
			// A 400x300 bitmap on a 1080x1920 display gives offsets 340 and 810, which centers it;
			// a larger bitmap starts at the top-left.
			offsetX = (display.getWidth() - bitmap.getWidth()) / 2.0F;
			offsetY = (display.getHeight() - bitmap.getHeight()) / 2.0F;
		}

		// A scale of 1 leaves the size unchanged, so only the translation takes effect.
		matrix.postScale(1f, 1f);
		matrix.postTranslate(offsetX, offsetY);
		imageView.setImageMatrix(matrix);
		imageView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View imageView, MotionEvent event) {
		//当有点击事件时, 优先处理
		if (!gestureDetector.onTouchEvent(event)) {

			ImageView view = (ImageView) imageView;

			// ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
			// whichever finger caused them.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					//一个手指
					savedMatrix.set(matrix);
					startPoint.set(event.getX(), event.getY());
					mode = MODE_DRAG;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					//手指放开
					mode = MODE_NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					//移动
					if (mode == MODE_DRAG) {
						matrix.set(savedMatrix);

						// Offsets are measured from the first touch, not from the previous event,
						// which is why matrix is reset to savedMatrix first.
						float transX = event.getX() - startPoint.x;
						float transY = event.getY() - startPoint.y;
						matrix.postTranslate(transX, transY);

					} else if (mode == MODE_ZOOM) {
						//多点
						float distance = calcSpacing(event);
						// A spacing of 10 px or less is skipped to avoid extreme scale ratios. For
						// example, fingers that started 100 px apart and are now 150 px apart give
						// a scale of 1.5 about the midpoint.
						if (distance > 10) {
							matrix.set(savedMatrix);

							float scale = distance / startDistance;
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);//基于两手指中心来放大

						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					//多个手指
					startDistance = calcSpacing(event);
					// When the fingers are too close, mode is left unchanged, so a drag already in
					// progress continues.
					if (startDistance > 10) {
						savedMatrix.set(matrix);
						calcMidPoint(midPoint, event);
						mode = MODE_ZOOM;
					}
					break;

			}

			// Applied after every event not consumed by the detector, even when nothing changed.
			view.setImageMatrix(matrix);
		}
		// Always returns true so the view keeps receiving the rest of the gesture.
		return true;
	}

	private float calcSpacing(MotionEvent event) {
		// Uses the first two pointers in the event; any further finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	//两手指中点
	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Average of the two pointer positions; for example, (100,200) and (300,400) give
		// (200,300).
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onDown(MotionEvent motionevent) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionevent) {

	}

	@Override
	public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionevent) {

	}

	//单击关闭页面
	@Override
	public boolean onSingleTapUp(MotionEvent motionevent) {
		// A single tap that is not part of a drag or pinch closes the viewer.
		finish();

		return true;
	}

}

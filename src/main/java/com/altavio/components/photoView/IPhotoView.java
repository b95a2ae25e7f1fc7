package com.altavio.components.photoView;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

public interface IPhotoView {

	/**
	 * 返回图像的显示区域。
	 */
	public RectF getDisplayRect();

	/**
	 * @return 最小比例
	 */
	public float getMinScale();

	/**
	 * @return 最大比例
	 */
	public float getMaxScale();

	/**
	 * @return 当前比例
	 */
	public float getScale();

	/**
	 * @return 当前 ImageView.ScaleType.
	 */
	public ImageView.ScaleType getScaleType();

	/**
	 * 是否允许父View拦截触摸事件
	 */
	public void setAllowParentInterceptOnEdge(boolean allow);

	/**
	 * 设置最小比例
	 */
	public void setMinScale(float minScale);

	/**
	 * 设置最大比例
	 */
	public void setMaxScale(float maxScale);

	/**
	 * 判断是否支持点击放大
	 */
	public boolean isZoomable();


	/**
	 * 放大到target
	 *
	 * @param scale  缩放比例
	 */
	public void zoomTo(float scale, float focalX, float focalY);

	/**
	 * 设置长按监听
	 */
	public void setOnLongClickListener(View.OnLongClickListener listener);

	/**
	 * 设置矩阵变化监听
	 */
	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener);

	/**
	 * 设置图片单击事件，x y表示相对于图片的坐标
	 */
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

	/**
	 * 设置View单击事件
	 */
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);


	/**
	 * 设置缩放类型，如fit_xy  center_crop
	 */
	public void setScaleType(ImageView.ScaleType scaleType);

	/**
	 * 设置缩放比例的中间值
	 */
	public void setMidScale(float midScale);

	/**
	 * get the  Scale level that we interpret as "medium", or "double-tap" level
	 */
	public float getMidScale();

	/**
	 * 允许缩放
	 */
	public void setZoomable(boolean zoomable);
}

/*
 * Downloads a large image as raw bytes, saves them to the BitmapManage cache directory, decodes a
 * bitmap, stores it in the shared BitmapManage memory cache and shows it in a TouchView. The
 * progress bar is hidden on both success and failure. Network errors go to the error listener
 * built in the constructor, and onDataLoaded receives the body from the parent request.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.MD5;
import com.renrelin.frame.utils.T;
import com.altavio.touchview.TouchView;

/**
 * 下载大图
 *
 */
public class DownloadLoadingRequest extends DownloadRequest{
	private String url; // 该图的url地址+用于存储时的图名称
	private TouchView touchView; // 需设置该图的视图对象
	private Context context4;
	private ProgressBar progressBar;
	private BitmapManage bitmapManage;
	
	public DownloadLoadingRequest(final Context context, String url, TouchView touchView, final ProgressBar progressBar) {
		// The error listener is created before the fields are assigned, so it uses the captured
		// constructor parameters instead of the fields.
		super(context, url, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				progressBar.setVisibility(View.GONE);
				T.showShort(context, "获取大图失败！");
			}
		});
		this.url = url;
		this.touchView = touchView;
		this.context4 = context;
		this.progressBar = progressBar;

		this.bitmapManage = BitmapManage.getInstance(context);
		LogUtil.debug("HCVolley", "---BitmapManage---LoadLargeBitmapRequest---url="+url);
	}

	@Override
	public void onDataLoaded(byte[] datas) {
		Bitmap bitmap = null;
		
		// The URL must have at least four characters or substring throws; "…/a.jpg" gives the
		// suffix ".jpg", and a URL ending in "/a12" gives "-a12".
		String append = this.url.substring(this.url.length()-4, this.url.length()).replace("/", "-");
		String imgName = MD5.digest(this.url) + append;
		BitmapUtil.writeBytesToFile(datas, BitmapManage.cacheDir, imgName);
		// sdcard可用时从缓存文件读取大图，否则直接解码数据
		if(DeviceUtil.isExternalStorageMounted()) {
			bitmap = bitmapManage.decodeLocalFile(BitmapManage.cacheDir + imgName);
		} else {
			bitmap = bitmapManage.decodeBytes(datas);
		}
		
		if(bitmap != null) {
			progressBar.setVisibility(View.GONE);
			// The memory cache key is the URL digest followed by the character "0", joined by
			// string concatenation.
			bitmapManage.putBitmap(MD5.digest(this.url) + 0, bitmap);
			touchView.setImageBitmap(bitmap);
		} else {
			progressBar.setVisibility(View.GONE);
			T.showShort(context4, "获取大图失败！");
		}
	}
}

/*
 * Manages a remote set of time-limited image resources. fetchSources posts a request. On success
 * the "obj" payload is parsed into a SourceModel, each item that needsUpdate is queued for
 * download, the model is stored on the application, and the listener is called. On error the
 * listener gets null. Downloads are written into cacheDir, named by URL hash plus ".png" or
 * ".9.png". The load and apply methods read those files only while isCached holds.
 */
package com.altavio.httpimageres;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.FileUtil;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.components.CustomApplication;
import com.altavio.models.SourceModel;
import com.altavio.models.SourceModel.SourceItemModel;
import com.altavio.utils.DownloadRequest;
import com.altavio.utils.JSONUtil;
import com.altavio.utils.httphelper.GetModelHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.json.JSONObject;

public class SourceSetUtil {

	private Context context;
	/**
	 * A String path from FileUtil. Downloads are saved here, and the cache checks and loads look
	 * here.
	 */
	String cacheDir = null;

	public SourceSetUtil(Context context) {
		this.context = context;
		cacheDir = FileUtil.getImagesDir(context);
	}

	/**
	 * 获取最新资源包
	 */
	public void fetchSources(OnGetSourceListener listener) {
		String uri = "http://app.example:8082/resource/resourceService.jws?getAppConfigSources";
		GetSourceHelper helper = new GetSourceHelper(context, SourceModel.class, listener);
		helper.postRequestNoParams(uri);
	}

	/**
	 * 应用背景
	 */
	public void applyBackground(View view, SourceItemModel model) {
		// A null view or model does nothing. A resource that is not cached, or is outside its time
		// window, also leaves the current background untouched.
		if (model == null || view == null) {
			return;
		}
		Drawable drawable = loadDrawable(model);
		if (drawable != null) {
			// setBackground exists from API 16. Older devices use the setBackgroundDrawable call
			// instead.
			if (Build.VERSION.SDK_INT >= 16) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * 应用图片
	 */
	public void applyImage(ImageView view, SourceItemModel model) {
		if (model == null || view == null) {
			return;
		}
		Bitmap bitmap = loadBitmap(model);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * 获取缓存图片
	 */
	public Bitmap loadBitmap(SourceItemModel model) {
		Bitmap bitmap = null;
		// Decoding only runs inside the resource's time window and when the file is non-empty.
		// Otherwise null is returned.
		if (model != null && isCached(model)) {
			String url = model.url;
			String fileending=".png";
			if(url.endsWith(".9.png")){
				fileending=".9.png";
			}
			String path = cacheDir+ url.hashCode() +fileending;
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			// Files are treated as 320dpi and scaled to the screen density. Example: on a 480dpi
			// screen, a 100px-wide file decodes to 150px.
			options.inDensity=320;
			options.inTargetDensity=context.getResources().getDisplayMetrics().densityDpi;
			// With inJustDecodeBounds false, decodeFile returns the full bitmap rather than only
			// its size.
			options.inJustDecodeBounds=false;
			bitmap = BitmapFactory.decodeFile(path,options);
		}
		return bitmap;
	}

	/**
	 * 获取缓存图片
	 */
	public Drawable loadDrawable(SourceItemModel model) {
		Drawable drawable = null;
		Bitmap bitmap = loadBitmap(model);
		if (bitmap != null) {
			// A nine-patch drawable is only built when the URL ends in ".9.png" and the decoded
			// bitmap carries a valid chunk. Every other case falls back to a plain BitmapDrawable
			// with the same bitmap.
			if (model.url.endsWith(".9.png")) {
				byte[] chunk = bitmap.getNinePatchChunk();
				boolean result = NinePatch.isNinePatchChunk(chunk);
				LogUtil.info("HCDbug", "======是否.9图片="+result);
				if (result) {
					drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
				}
			} 
			if (drawable == null) {
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			}
		}
		return drawable;
	}

	/**
	 * 下载本地文件没有的资源
	 */
	private void downloadMissing(SourceModel sources) {
		if (sources == null || sources.sourcesList == null) {
			return;
		}
		// Null entries are skipped. download itself skips items with an empty URL and items that
		// need no update.
		for (SourceItemModel item : sources.sourcesList) {
			if (item == null) {
				continue;
			}
			download(item);
		}
	}

	/**
	 * 创建图片文件名:hashCode.png
	 */
	public String buildFileName(SourceItemModel model) {
		String url = model.url;
		// Example: a URL ending "bg.9.png" gives "<hash>.9.png", and any other URL gives
		// "<hash>.png". The download thread builds names the same way, so both must agree for
		// cached files to be found.
		return  url.hashCode()+(url.endsWith(".9.png")?".9.png":".png");
	}

	/**
	 * 当前是否需要更新，即在更新时间范围内没有缓存或缓存为空
	 */
	public boolean needsUpdate(SourceItemModel model) {
		boolean flag = false;
		if (model != null) {
			long timestampStart = model.timeStampStart;
			long timestampEnd = model.timeStampEnd;
			long timestamp = new Date().getTime();

			String fileName = buildFileName(model);
			File file = new File(cacheDir, fileName);
			// The window is exclusive at both ends. Outside it the result stays false, so expired
			// or future resources are never downloaded.
			if (timestamp > timestampStart && timestamp < timestampEnd) {
				if (!file.exists()) {
					flag = true;
				}else if (file.exists()) {
					long length = file.length();
					// A zero-length file counts as missing, which lets a failed or empty save be
					// fetched again.
					if (length == 0l) {
						flag = true;
					}
				}
			}
			LogUtil.info("HCDebug", "===isSourceNeedUpdate---"+model.name+"---需要更新="+flag);
		}
		return flag;
	}
	/**
	 * 更新时间范围内是否已经缓存完毕，配合needsUpdate(SourceItemModel model)使用
	 */
	public boolean isCached(SourceItemModel model) {
		
		boolean flag = false;
		if (model != null) {
			long timestampStart = model.timeStampStart;
			long timestampEnd = model.timeStampEnd;
			long timestamp = new Date().getTime();

			String fileName = buildFileName(model);
			File file = new File(cacheDir, fileName);
			// Within the window, this is true exactly when needsUpdate would be false. Outside the
			// window, both are false.
			if (timestamp > timestampStart && timestamp < timestampEnd) {
				if (file.exists() && file.length() > 0l) {
							flag = true;
				}
			}
			LogUtil.info("HCDebug", "===isSourceCanUpdate---"+model.name+"---存在="+flag);
		}
		return flag;
	}

	/**
	 * 下载文件
	 */
	public void download(SourceItemModel model) {
		if (model == null || TextUtils.isEmpty(model.url)) {
			return;
		}
		if (needsUpdate(model)) {
			// The request is only queued when the file is missing or empty inside the window. This
			// avoids downloading the same file again.
			new DownloadSourceRequest(context, model.url).enqueue();
		}
	}

	/** 获取资源包监听接口 */
	public interface OnGetSourceListener {
		/**
		 * 获取资源后回调接口
		 */
		void onGetSource(SourceModel source);
	}

	/*
	 * 获取资源
	 */
	private class GetSourceHelper extends GetModelHelper<SourceModel> {

		private OnGetSourceListener listener;

		public GetSourceHelper(Context context, Class<SourceModel> modelClass, OnGetSourceListener listener) {
			super(context, modelClass);
			this.listener = listener;
		}

		@Override
		public void onSuccess(JSONObject result) throws Exception {
			// The resource list is read from the "obj" object, and "sourcesList" names its list
			// field for the parser.
			JSONObject objStr = result.getJSONObject("obj");
			SourceModel model = (SourceModel) JSONUtil.parseModel(objStr, modelClass, "sourcesList");
			onModelLoaded(model, objStr);
		}

		@Override
		public void onModelLoaded(SourceModel model, JSONObject jObject) throws FileNotFoundException {
			// Downloads are only queued here, so the listener can run before the files exist.
			// Until they are saved, isCached returns false and the apply methods leave views
			// unchanged.
			downloadMissing(model);
			CustomApplication.getInstance().setSource(model);
			if (listener != null) {
				listener.onGetSource(model);
			}
		}

		@Override
		public void onError(String error) {
			if (listener != null) {
				
				// On failure the listener receives null instead of a model, so it must handle
				// null.
				listener.onGetSource(null);
			}
		}
	}

	/*
	 * 下载图片
	 */
	class DownloadSourceRequest extends DownloadRequest {

		String url;

		public DownloadSourceRequest(Context context, String url) {
			super(context, url, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.debug("HCDebug", "=====DownloadSourceRequest--" + error);
				}
			});
			this.url = url;
		}

		@Override
		public void onDataLoaded(final byte[] result) {
			// The bytes are written on a new thread, so file I/O stays off the thread that
			// delivers the response. The file name repeats the buildFileName rule from this
			// request's URL.
			new Thread() {
				public void run() {
					String fileending=".png";
					if(url.endsWith(".9.png")){
						fileending=".9.png";
					}
					LogUtil.debug("HCDebug", "-----DownloadSourceRequest----图片名："+ url.hashCode()+fileending);
					BitmapUtil.saveBytes(context, result, cacheDir, url.hashCode()+fileending);
				};

			}.start();

		}

	}

}

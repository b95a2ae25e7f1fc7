/*
 * Full-screen view of one chat picture. The arguments carry a map with uri, remotepath and secret
 * plus a page position. loadImage runs from onCreateView after the views are bound: it shows a
 * cached or locally decoded file when the uri's file exists, otherwise downloads the remote path
 * into the image directory and decodes it once the download succeeds. Each branch reports through
 * notifyStatus to an optional listener keyed by position, and tapping the picture finishes the
 * activity.
 */
package com.altavio.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.T;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.zalnovia.task.LoadLocalBigImgTask;
import com.zalnovia.utils.ImageCache;
import com.altavio.R;
import com.altavio.components.photoView.PhotoView;
import com.altavio.components.photoView.PhotoViewAttacher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BigImageFragment4Chat extends BaseFragment{

	@Bind(R.id.pb)
	ProgressBar progressBar;

	@Bind(R.id.photeView)
	PhotoView photoView;

	/**
	 * Drawable shown after a download error; the other failure paths show signin_local_gallry
	 * instead.
	 */
	int placeholderRes = com.altavio.R.drawable.index_bg;
	/**
	 * Holds the bitmap from the cache or from a successful download decode.
	 */
	Bitmap bitmap;
	/**
	 * Set to true here only after a downloaded image decodes; the local and cached paths leave it
	 * unchanged.
	 */
	boolean imageLoaded;

	/**
	 * Download target built by buildLocalPath; null until downloadRemoteImage runs.
	 */
	String localPath;

	/**
	 * Read from the arguments in loadImage and passed back with each status notification.
	 */
	int position;

	/**
	 * Keeps the map and position in the arguments Bundle so they survive fragment recreation;
	 * loadImage reads them back.
	 */
	public static BigImageFragment4Chat newInstance(HashMap<String, Object> map, int position){
		BigImageFragment4Chat fragment = new BigImageFragment4Chat();
		Bundle args = new Bundle();
		args.putSerializable("map", map);
		args.putInt("position", position);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_bigimage, container, false);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Binding must come before loadImage, which uses photoView and progressBar directly.
		ButterKnife.bind(this, view);



		loadImage();

		return view;
	}

	private void loadImage() {
		Uri localUri = null;
		String remotepath = null;
		String secret = null;
		// Unchecked cast: the map should hold a Uri under "uri" and Strings under "remotepath" and
		// "secret". A missing map leaves all three null, which leads to the placeholder branch.
		Map<String, Object> map = (Map<String, Object>) getArguments().getSerializable("map");

		position  = getArguments().getInt("position", 0);
		// 本地存在，直接显示本地的图片
		if (map != null) {
			localUri = (Uri)map.get("uri");
			remotepath = (String)map.get("remotepath");
			secret = (String)map.get("secret");
		}
		// The local file takes priority. A cache hit is shown at once. A miss reports false and
		// starts LoadLocalBigImgTask with a 640x960 target.
		if (localUri != null && new File(localUri.getPath()).exists()) {
			EMLog.d("HC_IM", "showbigimage file exists. directly show it");
			bitmap = ImageCache.getInstance().get(localUri.getPath());
			if (bitmap == null) {
				notifyStatus(position, false);
				LoadLocalBigImgTask task = new LoadLocalBigImgTask(activity, localUri.getPath(), photoView, progressBar, 640,
						960,position);
				// executeOnExecutor exists from API 11, so newer systems run the task on the
				// shared thread pool and older ones use plain execute.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}

			} else {
				notifyStatus(position, true);
				photoView.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
			}
		} else if (remotepath != null) { // 去服务器下载图片
			notifyStatus(position, false);
			EMLog.d("HC_IM", "download remote image");
			Map<String, String> maps = new HashMap<String, String>();
			// The share-secret header is added only for a non-empty secret, so a null or empty
			// secret downloads with no headers.
			if (!TextUtils.isEmpty(secret)) {
				maps.put("share-secret", secret);
			}
			downloadRemoteImage(remotepath, maps);//这里是下载图片
		} else {
			// With neither an existing local file nor a remote path, only the fallback picture is
			// shown.
			photoView.setImageResource(R.drawable.signin_local_gallry);
			notifyStatus(position, false);
		}
		// A tap closes the whole activity, not just this page.
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			public void onViewTap(View arg0, float arg1, float arg2) {
				getActivity().finish();
			}
		});
	}



	/**
	 * 下载图片
	 */
	private void downloadRemoteImage(String remoteFilePath, Map<String, String> headers) {
		String st1 = getResources().getString(R.string.Download_the_pictures);
		// Built before the callback because both onSuccess and onError read localPath.
		localPath = buildLocalPath(remoteFilePath);
		EMCallBack callback = new EMCallBack() {

			@Override
			public void onSuccess() {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						// onDestroyView unbinds the views and nulls photoView, so a task posted
						// after that returns here without touching views.
						if (photoView == null) {
							return;
						}
						// 获取屏幕宽高
						DisplayMetrics metrics = new DisplayMetrics();
						activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int screenWidth = metrics.widthPixels;
						int screenHeight = metrics.heightPixels;
						// 读取图片
						bitmap = ImageUtils.decodeScaleImage(localPath, screenWidth, screenHeight);
						if (bitmap == null) {
							photoView.setImageResource(com.altavio.R.drawable.signin_local_gallry);
							progressBar.setVisibility(View.GONE);
							T.showShort(activity, "加载大图失败");
							notifyStatus(position, false);
						} else {
							photoView.setImageBitmap(bitmap);
							ImageCache.getInstance().put(localPath, bitmap);
							imageLoaded = true;
							progressBar.setVisibility(View.GONE);
							notifyStatus(position, true);
						}
					}
				});
			}

			@Override
			public void onError(int error, String msg) {
				EMLog.e("HC_IM", "offline file transfer error:" + msg);
				// Deletes any partial file so the failed download leaves no broken image at
				// localPath.
				File file = new File(localPath);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (photoView == null) {
							return;
						}
						photoView.setImageResource(placeholderRes);
						progressBar.setVisibility(View.GONE);
						T.showShort(activity, "加载大图失败");
						notifyStatus(position, false);
					}
				});

			}

			@Override
			public void onProgress(int progress, String status) {
				EMLog.d("HC_IM", "Progress: " + progress);
			}
		};

		// Results reach this fragment only through the callback above.
		EMChatManager.getInstance().downloadFile(remoteFilePath, localPath, headers, callback);
	}

	/**
	 * Keeps only the text after the last slash as the file name, so "chat/abc.jpg" becomes the
	 * image directory plus "/abc.jpg". A path with no slash is used whole. Remote paths that share
	 * a last segment map to the same local file.
	 */
	public String buildLocalPath(String remotePath){
		String name;
		if(remotePath.contains("/")){
			name = remotePath.substring(remotePath.lastIndexOf("/") + 1);
			return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + name;
		}else{
			return PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remotePath;
		}

	}

	/**
	 * Does nothing when no listener is set. Here true is sent only where this class has just put a
	 * bitmap on screen.
	 */
	void notifyStatus(int position, boolean loadRemote){
		if(statusListener != null){
			statusListener.onStatusChanged(position, loadRemote);
		}
	}

	/**
	 * Receives the page position and whether its image is shown; the primitive from notifyStatus
	 * arrives boxed as a Boolean.
	 */
	public interface OnSaveBtnStatusListener{
		public void onStatusChanged(int position, Boolean status);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clears the bound views, which the posted download tasks check before they use them.
		ButterKnife.unbind(this);
	}

	private OnSaveBtnStatusListener statusListener;

	/**
	 * Returns this so the call can be chained onto newInstance.
	 */
	public BigImageFragment4Chat setStatusListener(OnSaveBtnStatusListener statusListener) {
		this.statusListener = statusListener;
		return this;
	}
}

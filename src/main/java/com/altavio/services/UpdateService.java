/*
 * Downloads a new APK from a URL given in the start intent and shows progress in a custom
 * notification. Once the file is confirmed to be signed like the running app, it installs it on
 * the main thread. onStartCommand reads the extras and starts UpdateRunnable on a worker thread.
 * The worker writes the file, updates the notification every 200 buffer reads and reports success
 * or failure to the Handler, which either launches the installer or shows a toast. apkPath is set
 * by the worker and read by the Handler.
 */
package com.altavio.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renrelin.frame.utils.FileUtil;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {
	public static final String TAG = "UpdateService";
	private int titleId = 0;
	/**
	 * 1 saves to the download directory and 2 to the app's private files directory.
	 */
	private int flag = 0;
	private String downUrl = null;
	private final int MSG_DOWNLOAD_OK = 4, MSG_DOWNLOAD_FAILED = 5;
	/**
	 * Total bytes from the response header; a value that is already positive is kept, so later
	 * starts on the same instance reuse it.
	 */
	private int contentLength = 0;
	private int bufferSize = 1024;
	private String fileName = "dyc.apk";
	NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	String apkPath;
	/**
	 * Created on the thread that builds the service, so messages sent from the download thread are
	 * handled on the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Installing needs both a success message and a matching signature; anything else,
				// including a signature mismatch, shows the toast.
				if (msg.what == MSG_DOWNLOAD_OK && isSignedAsInstalledApp(apkPath)) {
					notificationManager.cancel(0);
					System.gc();
					LogUtil.debug("HCDebug", "---updateservice---"+apkPath);
					IntentUtil.installApk(UpdateService.this,
							new File(apkPath));
				} else {
					Toast.makeText(getApplicationContext(),
							"版本更新异常，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				LogUtil.error(TAG, "" + e.getMessage());
			}

		};
	};

	private boolean isSignedAsInstalledApp(String path) {
		if (path == null)
			return false;
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, that carry no signatures or that declare a
		// different package name.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element in order, so both sets must
			// match exactly.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		titleId = intent.getIntExtra("titleId", 0);
		flag = intent.getIntExtra("flag", 0);
		downUrl = intent.getStringExtra("downUrl");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.app_icon, "搭一程开始更新",
				System.currentTimeMillis());
		LogUtil.debug("HCDebug", "----updateService----");
		this.intent = new Intent(this, MainFragmentActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, this.intent, 0);
		notification.contentIntent = pendingIntent;
		showInitialProgress(100);
		notificationManager.notify(0, notification);
		new Thread(new UpdateRunnable()).start();// 这个是下载的重点，是下载的过程
		// Not sticky, so the system does not restart the download if it kills the process.
		return START_NOT_STICKY;
	}

	public void showInitialProgress(int maxSize) {
		// Clears any earlier notification with ID 0 before showing the fresh progress layout at 0
		// of maxSize.
		notificationManager.cancel(0);
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notifucation_update);
		notification.contentView.setTextViewText(R.id.tv_textticker, "搭一程开始更新");
		notification.contentView.setProgressBar(R.id.pb, maxSize, 0, false);
		notification.contentView.setTextViewText(R.id.tv_pb, "0%");
		notificationManager.notify(0, notification);
	}

	public void updateProgress(int hasDownSize) {
		// Percent from bytes received so far, for example 512000 of 2048000 bytes gives 25%;
		// expects contentLength to hold a positive size.
		int progress = hasDownSize * 100 / contentLength;
		notification.contentView.setTextViewText(R.id.tv_textticker, "搭一程更新中");
		// The bar's maximum is the byte count, so the bar and the percent text stay in step.
		notification.contentView.setProgressBar(R.id.pb, contentLength,
				hasDownSize, false);
		notification.contentView.setTextViewText(R.id.tv_pb, progress + "%");
		notificationManager.notify(0, notification);
	}

	class UpdateRunnable implements Runnable {
		Message message = handler.obtainMessage();

		public void run() {
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			InputStream is = null;
			BufferedInputStream bis = null;
			HttpURLConnection conn = null;
			int hasDownSize = 0;
			int countUpdate = 0;
			try {
				LogUtil.info(TAG, "version update url = " + downUrl);
				FileUtil.createDownloadDir(UpdateService.this);

				URL url = new URL(downUrl);
				conn = (HttpURLConnection) url.openConnection();
				// Both timeouts are 200000 ms, that is 200 seconds.
				conn.setConnectTimeout(200000);
				conn.setReadTimeout(200000);
				conn.setRequestProperty("Connection","close");
				conn.connect();
				is = conn.getInputStream();
				int statusCode = conn.getResponseCode();
				if (contentLength <= 0)
					contentLength = conn.getContentLength();

				LogUtil.info(TAG, "contentLength: " + contentLength);
				// A non-200 status ends the run before any file is opened, and no message goes to
				// the Handler.
				if (statusCode != HttpURLConnection.HTTP_OK)
					return;
				bis = new BufferedInputStream(is, bufferSize);
				// 1: 保存到下载目录，2: 保存到应用私有目录
				if (flag == 1) {
					apkPath = FileUtil.getDownloadDir(UpdateService.this) + "/" + fileName;
					fos = new FileOutputStream(apkPath);
				} else if (flag == 2) {
					apkPath = UpdateService.this.getFilesDir().getPath() + "/" + fileName;
					fos = UpdateService.this.openFileOutput(fileName, MODE_WORLD_READABLE);
				}
				bos = new BufferedOutputStream(fos, bufferSize);

				byte[] buff = new byte[1024];

				int readLen = 0;

				while ((readLen = bis.read(buff)) != -1) {
					countUpdate++;
					bos.write(buff, 0, readLen);
					hasDownSize = hasDownSize + readLen;
					// Refreshes once every 200 reads; since each read returns at most 1024 bytes,
					// at most 204800 bytes pass between updates.
					if (countUpdate % 200 == 0) {
						updateProgress(hasDownSize);
					}
				}
				bos.flush();
				fos.flush();
				if (is != null)
					is.close();
				if (bis != null)
					bis.close();
				if (fos != null)
					fos.close();
				if (bos != null)
					bos.close();
				if (conn != null)
					conn.disconnect();

				// Sent only after the buffers are flushed and every stream is closed, so the
				// Handler finds the whole file at apkPath.
				handler.sendEmptyMessage(MSG_DOWNLOAD_OK);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.info(TAG, e.getMessage());
				// Any exception while connecting, reading or writing reports failure, which the
				// Handler shows as a toast.
				handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
			} finally {
				// Closes again in case an exception skipped the earlier closes; closing an already
				// closed stream has no effect.
				try {
					if (is != null)
						is.close();
					if (bis != null)
						bis.close();
					if (fos != null)
						fos.close();
					if (bos != null)
						bos.close();
					if (conn != null)
						conn.disconnect();

				} catch (Exception e) {
					LogUtil.warn(TAG, "close catch Exception", e);
				}
			}
		}
	}

}

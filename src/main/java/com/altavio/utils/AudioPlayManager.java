/*
 * Turns an audio URL into a local file path for playback, caching downloads in an audio folder
 * under the app cache directory, each named by the MD5 of its URL. getAudioPath answers at once: a
 * path that is already a local file comes back unchanged, and a cached file's path is returned.
 * Otherwise a download is queued and null is returned, so callers must ask again after it
 * finishes.
 */
package com.altavio.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.MD5;
import com.altavio.fragment.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 语音文件缓存: 本地有就给出路径, 没有就下载到缓存目录
 */
public class AudioPlayManager {

	private static AudioPlayManager instance;

	private Context context;
	private File cacheDir;

	private AudioPlayManager(Context context) {
		// Keeps the application context so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		cacheDir = new File(this.context.getCacheDir(), "audio");
		cacheDir.mkdirs();
	}

	public static AudioPlayManager getInstance(Context context, BaseFragment fragment) {
		if (instance == null) {
			instance = new AudioPlayManager(context);
		}
		return instance;
	}

	/** 可播放的本地文件路径; 还没下载好时返回 null 并开始下载 */
	public String getAudioPath(String url) {
		if (url == null) {
			return null;
		}
		if (new File(url).isFile()) {
			return url;
		}
		final File file = new File(cacheDir, MD5.digest(url));
		if (file.isFile()) {
			return file.getPath();
		}
		new DownloadRequest(context, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("AudioPlayManager", String.valueOf(error.getMessage()));
			}
		}) {
			@Override
			public void onDataLoaded(byte[] datas) {
				// Writes to a .part file and renames it afterwards, so the cached name only
				// appears once the bytes are fully written.
				File temp = new File(file.getPath() + ".part");
				try {
					FileOutputStream out = new FileOutputStream(temp);
					try {
						out.write(datas);
					} finally {
						out.close();
					}
					temp.renameTo(file);
				} catch (IOException e) {
					// On a write error the partial file is removed, and the next call for this URL
					// queues the download again.
					temp.delete();
					LogUtil.error("AudioPlayManager", e.getMessage());
				}
			}
		}.enqueue();
		return null;
	}
}

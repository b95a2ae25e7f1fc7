/*
 * Keeps decoded bitmaps in memory, keyed by file path and held through soft references so the
 * garbage collector may reclaim them under memory pressure. loadBitmap answers from this map when
 * the bitmap is still alive, otherwise clears the view, decodes on a new thread, stores the result
 * with putBitmap and posts the callback through the handler created in the constructor. Map access
 * is synchronized on the instance because the decode thread writes while callers read.
 * decodeBitmap does a bounds-only pass and then a downsampled decode.
 */
package com.altavio.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.renrelin.frame.components.BaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends BaseActivity {

	private HashMap<String, SoftReference<Bitmap>> bitmapCache;
	public Handler handler;
	public final String tag = getClass().getSimpleName();

	public BitmapCache() {
		bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		// Created on the constructing thread, so posted callbacks run on that thread's looper.
		handler = new Handler();
	}

	public synchronized void putBitmap(String path, Bitmap bitmap) {
		if (!TextUtils.isEmpty(path) && bitmap != null)
			bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
	}

	public void loadBitmap(final ImageView imageView,
			final String imagePathSmall, final String imagePathLarge,
			final ImageCallback imageCallback) {
		if (TextUtils.isEmpty(imagePathSmall)
				&& TextUtils.isEmpty(imagePathLarge)) {
			Log.e(tag, "no paths pass in");
			return;
		}
		final String path;
		final String fileUrl;
		final boolean useSmall;
		// The small path is preferred and becomes the cache key; the large path is kept as the
		// fallback decode source.
		if (!TextUtils.isEmpty(imagePathSmall)) {
			path = imagePathSmall;
			fileUrl = imagePathLarge;
			useSmall = true;
		} else if (!TextUtils.isEmpty(imagePathLarge)) {
			path = imagePathLarge;
			fileUrl = imagePathLarge;
			useSmall = false;
		} else {
			return;
		}
		SoftReference<Bitmap> softReference;
		synchronized (this) {
			softReference = bitmapCache.get(path);
		}
		if (softReference != null) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				// On a cache hit the callback runs before the view is set, both on the calling
				// thread.
				if (imageCallback != null)
					imageCallback.onImageLoaded(imageView, bitmap, imagePathLarge);
				imageView.setImageBitmap(bitmap);
				Log.d(tag, "hit cache");
				return;
			}
		}
		// On a miss the view is cleared and the decode thread never sets it, so only the callback
		// can show the result.
		imageView.setImageBitmap(null);
		final Handler handler = this.handler;
		new Thread() {
			Bitmap bitmap;

			public void run() {
				try {
					if (useSmall) {
						android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
						opts.inJustDecodeBounds = false;
						opts.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
						opts.inDither = true;
						bitmap = BitmapFactory.decodeFile(imagePathSmall, opts);
						// A failed small decode falls back to a downsampled decode of the large
						// file.
						if (bitmap == null) {
							bitmap = decodeBitmap(fileUrl);
						}
					} else {
						bitmap = decodeBitmap(fileUrl);
					}
				} catch (Exception e) {
					bitmap = null;
				}
				if (bitmap == null) {
					// A failed decode falls back to the shared preview bitmap, which is then
					// cached under this path too.
					bitmap = ImageGirdActivity.previewBitmap;
				}
				putBitmap(path, bitmap);
				if (imageCallback != null)
					handler.post(new Runnable() {

						public void run() {
							imageCallback.onImageLoaded(imageView, bitmap, imagePathLarge);
						}
					});
			}
		}.start();
	}

	public Bitmap decodeBitmap(String fileUrl) throws IOException {
		Bitmap bitmap = null;
		// First pass with inJustDecodeBounds only reads dimensions; the stream is consumed, so the
		// file is reopened for the real decode.
		BufferedInputStream bis = new BufferedInputStream(
				new FileInputStream(new File(fileUrl)));
		android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bis, null, opts);
		bis.close();
		int ratio;
		// halve until both sides fit within 384 pixels
		for (ratio = 0; opts.outWidth >> ratio > 384
				|| opts.outHeight >> ratio > 384; ratio++)
			;
		bis = new BufferedInputStream(new FileInputStream(new File(fileUrl)));
		opts.inSampleSize = (int) Math.pow(2D, ratio);
		opts.inJustDecodeBounds = false;
		try {

			bitmap = BitmapFactory.decodeStream(bis, null, opts);
		} catch (OutOfMemoryError oom) {
			// Out of memory during decoding yields a null return instead of an error, and the
			// caller then uses its fallback.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
			bitmap = null;
		} finally {
			bis.close();
		}
		return bitmap;
	}

	public static interface ImageCallback {

		public abstract void onImageLoaded(ImageView imageview, Bitmap bitmap,
				Object... params);
	}
}

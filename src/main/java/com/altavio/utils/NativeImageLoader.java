/*
 * Loads local image files into Bitmaps off the UI thread, with one shared memory cache. A call
 * returns a cached bitmap at once. On a miss it returns null, decodes the file on a single worker
 * thread, downsampled toward a requested size when given, then posts the result to the callback
 * through a Handler and caches it. A cache hit does not invoke the callback, so callers must use
 * the return value as well.
 */
package com.altavio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader {
	private  LruCache<String, Bitmap> cache;
	/**
	 * One thread means decodes run one at a time, in submission order.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private static NativeImageLoader instance = new NativeImageLoader();

	public static NativeImageLoader getInstance() {
		return instance;
	}
	private NativeImageLoader() {
		// 获取当前程序的最大可用内存
		long maxMemory =(long) Runtime.getRuntime().maxMemory();
		// Cache capacity is in kilobytes, a quarter of the heap limit: with a 256 MB heap, 262144
		// KB / 4 = 65536 KB.
		int maxSize  = (int) (maxMemory / 1024) / 4;
		cache = new LruCache<String, Bitmap>(maxSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key,value);
			}
			/**
			 * 每次存入缓存回调此方法获取图片大小
			 * @param value
			 * @return
			 */
			protected int sizeOfBitmap(String key,Bitmap value) {
				// Entries are weighed in kilobytes to match maxSize.
				return value.getByteCount()/1024;
			}
		};
	}

	public Bitmap loadImage(final String path,final NativeImageCallBack back) {
		return loadImageWithSize(path,null,back);
	}
	/**
	 * 此方法来加载本地图片，这里的back是大家定义的一个回调接口，
	 * 在得到图片后通过回调接口作用返回到UI线程，交给UI线程做图片的显示
	 *
	 * @param path
	 * @param back
	 * @return
	 */
	public Bitmap loadImageWithSize(final String path,final Point size, final NativeImageCallBack back) {
		Bitmap bitmap = getCachedBitmap(path);

		// Handler() binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, normally the UI thread, where the callback then runs.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The callback may receive null when the file could not be decoded.
				back.onImageLoaded((Bitmap) msg.obj, path);
			}
		};
		if(bitmap == null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// 根据path解析图片,这可能会抛出OOM
					Bitmap tempBitmap = decodeSampled(path,size==null?0:size.x,size==null?0:size.y);
					// 发消息到UI线程,此时已经获取到Bitmap对象
					 Message msg = handler.obtainMessage();
					 msg.obj = tempBitmap;
					 handler.sendMessage(msg);
					// 将解析的图片存入缓存
					cacheBitmap(path, tempBitmap);
				}
			});

		}
		return bitmap;
	}

	/**
	 * 存储图片到缓存中
	 *
	 * @param path
	 * @param bitmap
	 */
	private void cacheBitmap(String path, Bitmap bitmap) {
		// Null results and paths already cached are not stored, so a failed decode is tried again
		// on the next request.
		if (getCachedBitmap(path) == null && bitmap != null) {
			cache.put(path, bitmap);
		}
	}

	/**
	 * 从缓存中获取bitmap对象
	 *
	 * @param path
	 * @return
	 */
	private Bitmap getCachedBitmap(String path) {
		return cache.get(path);
	}

	/**
	 * 宽高为0时不压缩
	 * @return
	 */
	private Bitmap decodeSampled(String path, int width, int height) {

		System.out.println(path+"-"+width+"-"+height);
		// 1.获取图片的宽高
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 只会将图片的宽高解析出来
		// The bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opts);

		// 2.计算出采样率
		opts.inSampleSize =calculateInSampleSize(opts,width,height);
		// 3.采样率压缩图片
		opts.inJustDecodeBounds = false;
		Bitmap tempbitmap = BitmapFactory.decodeFile(path, opts);

		return tempbitmap;
	}

	/**
	 * 通过宽高和options计算出采样率
	 *
	 * @param opts
	 * @param width
	 * @param height
	 * @return
	 */
	private int calculateInSampleSize(BitmapFactory.Options opts, int width, int height) {
		// A zero width or height means no size was given, and the image is decoded at full
		// resolution.
		if (width == 0 || height == 0)
			return 1;
		int inSampleSize = 1;

		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;

		if (outWidth > width || outHeight > height) {
			inSampleSize = Math.round(outWidth / (float) width);
			int heightRound = Math.round(outHeight / (float) height);

			// The smaller of the two rounded ratios wins: 4000×3000 toward 1000×1000 gives 4 and
			// 3, so the sample size is 3.
			if (inSampleSize >= heightRound) {
				inSampleSize = heightRound;
			}

		}

		return inSampleSize;
	}

	public interface NativeImageCallBack {
		void onImageLoaded(Bitmap bitmap, String path);
	}
}

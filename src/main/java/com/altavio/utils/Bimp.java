package com.altavio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布时选中的图片: 路径与解码后的图片
 */
public class Bimp {

	/** 解码时长边不超过的像素数 */
	private static final int MAX_SIDE = 1000;

	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static List<String> imagePaths = new ArrayList<String>();
	/** 同 imagePaths */
	public static List<String> paths = imagePaths;
	public static List<Bitmap> selectedBitmaps = bitmaps;
	public static List<String> selectedPaths = imagePaths;
	public static int sampleCount;
	public static int selectedCount;
	public static boolean loadEnabled;

	/** 按比例缩小解码图片文件 */
	public static Bitmap decodeScaledBitmap(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new FileNotFoundException(path);
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}
}

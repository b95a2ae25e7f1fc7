/*
 * Crops, scales, masks and decodes bitmaps, and writes bytes or JPEGs under a directory created
 * through FileUtil. Write errors are logged and swallowed, while loadBitmap throws when it cannot
 * decode.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap shaping, sampled decoding and saving.
 */
public class BitmapUtil {

	private static final int MAX_SIDE = 1280;

	public static Bitmap cropCenterSquare(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 400 x 300 bitmap gives side 300 at offset (50, 0).
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
	}

	/** The centre square scaled to size x size and clipped to a circle. */
	public static Bitmap toCircle(Bitmap bitmap, int size) {
		Bitmap square = Bitmap.createScaledBitmap(cropCenterSquare(bitmap), size, size, true);
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is drawn first as a mask; SRC_IN then keeps the square's pixels only
		// where the circle is, leaving the corners transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(square, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return out;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void writeBytesToFile(byte[] data, String dir, String name) {
		FileUtil.createDir(dir);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			out.write(data);
		} catch (IOException e) {
			LogUtil.warn("BitmapUtil", e);
		} finally {
			// The stream is closed in finally on both paths, but write errors are only logged, so
			// callers cannot tell that a save failed.
			close(out);
		}
	}

	public static void saveBytes(Context context, byte[] data, String dir, String name) {
		// The context is not used.
		writeBytesToFile(data, dir, name);
	}

	/** Writes a JPEG to dir + fileName and, when asked, adds it to the gallery. */
	public static void saveBitmapToAlbum(Context context, Bitmap bitmap, String dir, String fileName,
			boolean addToGallery) {
		FileUtil.createDir(dir);
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.warn("BitmapUtil", e);
			// A file that cannot be written returns before the gallery step, and the finally block
			// still closes the stream.
			return;
		} finally {
			close(out);
		}
		if (addToGallery) {
			FileUtils.insertImageToGallery(context, file);
		}
	}

	/** Decodes a local image sampled down so that its longer side is at most 1280 px. */
	public static Bitmap loadBitmap(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until the longer side fits: 4000 x 3000 tries 1, 2, then 4, and
		// decodes at 1000 x 750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A file that cannot be read or is not an image yields null here, which becomes an
		// IOException.
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}

	private static void close(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				LogUtil.warn("BitmapUtil", e);
			}
		}
	}
}

/*
 * Copies the bitmap's pixels into an int array, then blurs them in place. Each pass runs boxBlur
 * twice and uses a scratch array of the same size, swapping which array is read and which is
 * written. The result ends back in the pixel array and is written to the bitmap. Every channel,
 * alpha included, is averaged separately with a running sum.
 */
package com.renrelin.frame.utils;

import android.graphics.Bitmap;

/**
 * Blur by three passes of a horizontal and vertical box blur (close to a gaussian).
 */
public class FastBlur {

	public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
		// The caller's src is changed only when reuse is allowed and src is mutable; otherwise a
		// mutable ARGB_8888 copy is blurred. A radius below 1 returns that copy unblurred.
		Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The radius is shared out over three passes: radius 9 gives r = 3, a 7-pixel window each
		// time. Radius 1 or 2 is kept at r = 1 by the max.
		int r = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			// The first call walks the w columns (start x, step w); the second walks the h rows
			// (start y*w, step 1) and writes back into pixels.
			boxBlur(pixels, tmp, w, h, r, 1, w);
			boxBlur(tmp, pixels, h, w, r, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs every line of length len (step along it, lineStep between lines) from in into out. */
	private static void boxBlur(int[] in, int[] out, int lines, int len, int r, int lineStep, int step) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			// Seeds the window with indices -r..r, clamped, so edge pixels repeat: with r = 2 at i
			// = 0, in[0] counts three times.
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			int n = 2 * r + 1;
			for (int i = 0; i < len; i++) {
				// Writes the window mean, then slides the window by adding pixel i+r+1 and
				// dropping i-r. The cost per pixel does not depend on r. The unsigned shift keeps
				// alpha within 0..255.
				out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
				int add = in[base + clamp(i + r + 1, len) * step];
				int sub = in[base + clamp(i - r, len) * step];
				a += (add >>> 24) - (sub >>> 24);
				red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				b += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		// Out-of-range indices map to the nearest end of the line.
		return i < 0 ? 0 : i >= len ? len - 1 : i;
	}
}

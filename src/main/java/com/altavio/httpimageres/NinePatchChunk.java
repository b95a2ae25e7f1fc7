/*
 * Parses a nine-patch chunk byte array read in native byte order. A leading zero byte means no
 * chunk. Otherwise three count bytes size the x-division, y-division and color arrays, two ints
 * are skipped, four padding ints are read, one more int is skipped, and then the three arrays are
 * filled in that order.
 */
package com.altavio.httpimageres;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
	public static final int FLAG_CLEAR = 0;
	public static final int FLAG_SET = 1;
	public int[] xDivs;
	public int[] yDivs;
	public int[] colors;
	public final Rect padding = new Rect();

	private static void readInts(final int[] out, final ByteBuffer fromByteBuffer) {
		for (int i = 0, length = out.length; i < length; ++i) {
			out[i] = fromByteBuffer.getInt();
		}
	}

	/**
	 * Both division counts must be nonzero and even, since divisions come in start/end pairs. For
	 * example, 4 passes, while 0 or 3 throws.
	 */
	private static void checkDivisions(final int size) {
		if (size == 0 || (size & 1) != 0) {
			throw new RuntimeException("invalid nine-patch: " + size);
		}
	}

	public static NinePatchChunk decode(final byte[] buffer) {
		// The buffer's read position advances with every get, so the order of the reads below must
		// match the chunk layout exactly.
		final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder());

		// is translated?
		if (byteBuffer.get() == FLAG_CLEAR) {
			// A first byte equal to FLAG_CLEAR yields null, so callers must handle a missing
			// chunk.
			return null;
		}

		final NinePatchChunk chunk = new NinePatchChunk();

		// number of divisions
		chunk.xDivs = new int[byteBuffer.get()];
		chunk.yDivs = new int[byteBuffer.get()];
		chunk.colors = new int[byteBuffer.get()];

		checkDivisions(chunk.xDivs.length);
		checkDivisions(chunk.yDivs.length);

		// skip
		byteBuffer.getInt();
		byteBuffer.getInt();

		// padding
		chunk.padding.left = byteBuffer.getInt();
		chunk.padding.right = byteBuffer.getInt();
		chunk.padding.top = byteBuffer.getInt();
		chunk.padding.bottom = byteBuffer.getInt();

		// skip 4 bytes
		byteBuffer.getInt();

		readInts(chunk.xDivs, byteBuffer);
		readInts(chunk.yDivs, byteBuffer);
		readInts(chunk.colors, byteBuffer);

		return chunk;
	}
}

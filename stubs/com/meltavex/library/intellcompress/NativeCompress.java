// Stand-in for the native image compressor library (libintellcompress), which is not in the tree.
// It does the same work in Java: it picks a JPEG quality with Bitmap.compress.
package com.meltavex.library.intellcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class NativeCompress {

	/** Pixels compared along each side; the error is sampled on this grid. */
	private static final int GRID = 64;

	/**
	 * Chooses the lowest JPEG quality, from 30 up to 95, whose loss against the original stays
	 * near the loss of the quality 95 sample: the target is the quality 95 error plus a quarter of
	 * the gap to the quality 30 error. Returns -1 when a bitmap is missing.
	 */
	public static int IntelligentCompress(Bitmap original, Bitmap q95, Bitmap q30, int width, int height) {
		if (original == null || q95 == null || q30 == null || width <= 0 || height <= 0) {
			return -1;
		}
		double errHigh = meanError(original, q95);
		double errLow = meanError(original, q30);
		if (errLow <= errHigh) {
			return 30;
		}
		double target = errHigh + (errLow - errHigh) / 4;

		int low = 30;
		int high = 95;
		while (low < high) {
			int quality = (low + high) / 2;
			Bitmap sample = compressed(original, quality);
			double err = sample == null ? Double.MAX_VALUE : meanError(original, sample);
			if (sample != null) {
				sample.recycle();
			}
			if (err <= target) {
				high = quality;
			} else {
				low = quality + 1;
			}
		}
		return low;
	}

	private static Bitmap compressed(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
			return null;
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The mean absolute difference per colour channel (0..255) between two bitmaps, sampled on a
	 * GRID x GRID lattice scaled to each bitmap.
	 */
	private static double meanError(Bitmap a, Bitmap b) {
		if (a.getWidth() <= 0 || a.getHeight() <= 0 || b.getWidth() <= 0 || b.getHeight() <= 0) {
			return Double.MAX_VALUE;
		}
		long sum = 0;
		int count = 0;
		for (int i = 0; i < GRID; i++) {
			for (int j = 0; j < GRID; j++) {
				int pa = a.getPixel(i * a.getWidth() / GRID, j * a.getHeight() / GRID);
				int pb = b.getPixel(i * b.getWidth() / GRID, j * b.getHeight() / GRID);
				sum += Math.abs(((pa >> 16) & 0xff) - ((pb >> 16) & 0xff));
				sum += Math.abs(((pa >> 8) & 0xff) - ((pb >> 8) & 0xff));
				sum += Math.abs((pa & 0xff) - (pb & 0xff));
				count += 3;
			}
		}
		return (double) sum / count;
	}
}

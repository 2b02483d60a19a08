package co.prirovel.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in software: three passes of a box blur in each direction, which come close to a
 * gaussian blur.
 */
public class Blur {

	private static final int PASSES = 3;

	/**
	 * Returns a blurred copy of the bitmap; the given bitmap is left as it is. A radius below 1
	 * gives an unblurred copy.
	 */
	public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return out;
		}
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		out.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < PASSES; pass++) {
			boxBlur(pixels, tmp, w, h, radius, 1, w);
			boxBlur(tmp, pixels, h, w, radius, w, 1);
		}
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Averages each pixel with its radius neighbours along one direction, with a running sum per
	 * channel. Lines are "count" pixels long, neighbours are "step" apart, and line n starts at
	 * n * lineStep. Edge pixels are repeated past the borders.
	 */
	private static void boxBlur(int[] src, int[] dst, int count, int lines, int radius, int step, int lineStep) {
		int window = radius * 2 + 1;
		int half = window / 2;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, count) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < count; i++) {
				dst[start + i * step] = (((a + half) / window) << 24) | (((r + half) / window) << 16)
						| (((g + half) / window) << 8) | ((b + half) / window);
				int in = src[start + clamp(i + radius + 1, count) * step];
				int outP = src[start + clamp(i - radius, count) * step];
				a += (in >>> 24) - (outP >>> 24);
				r += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
				b += (in & 0xff) - (outP & 0xff);
			}
		}
	}

	private static int clamp(int i, int count) {
		return i < 0 ? 0 : (i >= count ? count - 1 : i);
	}
}

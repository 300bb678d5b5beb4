/*
 * Decodes drawable resources as RGB_565 bitmaps, optionally wrapped in a BitmapDrawable. It
 * returns null instead of throwing when resId is not positive or decoding runs out of memory.
 */
package com.melsavio.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

/**
 * Utility to load bitmap resources.
 */
public class BitmapLoader {

    private static final boolean debug = false;

	public static BitmapDrawable loadDrawable(Resources res, int resId) {
		return loadDrawable(res, resId, true, true);
	}

	/**
	 * Wraps whatever loadBitmap returns, including null.
	 */
	public static BitmapDrawable loadDrawable(Resources res, int resId, boolean background, boolean dpiDependent) {
		Bitmap bitmap = loadBitmap(res, resId, background, dpiDependent);
		return new BitmapDrawable(res, bitmap);
	}

	public static Bitmap loadBitmap(Resources res, int resId) {
		return loadBitmap(res, resId, true, true);
	}

	public static Bitmap loadBitmap(Resources res, int resId, boolean background, boolean dpiDependent) {
		if (resId > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With dpiDependent false, the bitmap is always scaled to screen density. With true,
			// it is scaled only at or below DENSITY_HIGH (240 dpi), so denser screens get the
			// resource at its stored pixel size.
			opts.inScaled = (!dpiDependent || res.getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH);
			// RGB_565 has no alpha and uses 2 bytes per pixel.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			try {
				// An OutOfMemoryError during decoding is swallowed and the method falls through to
				// return null.
				return BitmapFactory.decodeResource(res, resId, opts);
			} catch (OutOfMemoryError ignore) {
			}
		}
		return null;
	}
}

package com.elrirel.android.Utils.camer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrirel.android.Utils.bitmap.BitmapUtils;

/**
 * Bitmap helpers for the camera and gallery flow of CamerManager: the decode sample size and the
 * thumbnail zoom.
 */
public class ImImageViewUtil {

	/**
	 * The thumbnail box in pixels. CamerManager names the thumbnail file "_300x300.jpg" and cuts
	 * very long or very tall images to this width or height.
	 */
	public static final int MAXWIDTH = 300;
	public static final int MAXHEIGHT = 300;

	/**
	 * Same rule as BitmapUtils: options must hold outWidth/outHeight from a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		return BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
	}

	/**
	 * Scales src down to fit inside maxWidth x maxHeight, keeping its aspect ratio. A bitmap that
	 * already fits is returned as it is, never enlarged.
	 * 
	 * @param recycleSource
	 *            when true, src is recycled once a new bitmap has been made from it. It is never
	 *            recycled when src itself is returned.
	 * @return the zoomed bitmap, src when no zoom is needed, or null for a null or recycled src
	 */
	public static Bitmap zoomImg(Bitmap src, int maxWidth, int maxHeight,
			boolean recycleSource) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
			return src;
		}
		float scale = Math.min((float) maxWidth / width, (float) maxHeight
				/ height);
		if (scale >= 1f) {
			return src;
		}
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		Bitmap zoomed;
		try {
			zoomed = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
		} catch (OutOfMemoryError e) {
			return src;
		}
		// createScaledBitmap may hand back the source itself; recycling it would destroy the
		// result.
		if (recycleSource && zoomed != src) {
			src.recycle();
		}
		return zoomed;
	}
}

package com.elrirel.tracker.pedometer.user;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapHelper {

	/**
	 * Returns a copy of the bitmap with its corners rounded and transparent outside them; the
	 * source is left as it is. The radius is capped at half the shorter side, so a large radius
	 * turns a square bitmap into a circle. A null bitmap gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radiusPx) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Math.min(Math.max(0, radiusPx), Math.min(width, height) / 2f);
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return output;
	}
}

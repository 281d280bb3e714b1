/*
 * Decodes bitmap resources at reduced scale: a bounds-only pass supplies the source size,
 * calculateInSampleSize turns it into a sample factor, and a second pass decodes at that factor.
 */
package com.elrirel.android.Utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	
	/**
	 * Uses the smaller of the two integer ratios, so neither side drops below the requested size.
	 * For example, 4000x3000 against 1000x1000 gives ratios 4 and 3, so the result is 3. It stays
	 * 1 when either request is not positive or the image already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options op, int reqWidth, int reqHeight) {
		int height = op.outHeight;
	    int width = op.outWidth;
	    int inSampleSize = 1;
	    if (reqWidth > 0 && reqHeight > 0) {
	        if (height > reqHeight || width > reqWidth) {
	            final int heightRatio = Math.round(height / reqHeight);
	            final int widthRatio = Math.round(width / reqWidth);
	            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	        }
	    }
		return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int reqWidth, int reqHeight){
		
		final BitmapFactory.Options op = new BitmapFactory.Options();
	    // The first pass only fills outWidth and outHeight, so no pixel memory is allocated for
	    // it.
	    op.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(resources, resId, op);
	    op.inSampleSize = calculateInSampleSize(op, reqWidth, reqHeight);
	    op.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(resources, resId, op);
	}
	
}

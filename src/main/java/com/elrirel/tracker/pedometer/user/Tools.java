package com.elrirel.tracker.pedometer.user;

import android.content.Context;

public class Tools {

	/**
	 * Converts dp to pixels for the context's screen density, rounded to the nearest pixel. For
	 * example, 100 dp is 200 px at density 2.0.
	 */
	public static int dip2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}

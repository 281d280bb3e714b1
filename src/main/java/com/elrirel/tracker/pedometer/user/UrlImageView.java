/*
 * An ImageView that shows a picture from a local file or a URL, optionally with rounded corners.
 * setImageUrl first shows a default drawable. It then shows a local file if one decodes, or else
 * asks an AsyncImageLoader for a cached bitmap and a later callback. The position argument picks
 * the target: 0 draws into the background, anything else into the image.
 */
package com.elrirel.tracker.pedometer.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

public class UrlImageView extends ImageView {

	/**
	 * Set by setRoundStyle, and read by setImageBitmap and every load path in setImageUrl.
	 */
	private boolean isRound = false;
	/**
	 * Corner radius passed to BitmapHelper. It is 100 until setRoundStyle replaces it with
	 * Tools.dip2px of 100.
	 */
	private static int ROUND_RIDOS = 100;

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UrlImageView(Context context) {
		super(context);
	}

	public void setRoundStyle(boolean isRound) {
		this.isRound = isRound;
		// ROUND_RIDOS is static and shared by every instance, so it is set from the same 100 dp
		// on each call.
		ROUND_RIDOS = Tools.dip2px(getContext(), 100);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// With isRound set, every bitmap given here goes through BitmapHelper with the shared
		// radius first.
		if (isRound) {
			super.setImageBitmap(BitmapHelper.getRoundedCornerBitmap(bm,
					ROUND_RIDOS));
		} else {
			super.setImageBitmap(bm);
		}
	}

	@SuppressWarnings("deprecation")
	public void setImageUrl(String value, String localUrl,
			final int defaultDrawable, final int errorDrawable,
			final int position) {

		// the URL this view shows now; an earlier load that ends later is dropped
		setTag(value);
		if (position == 0) {
			setBackgroundResource(defaultDrawable);
		} else {
			setImageResource(defaultDrawable);
		}

		// An existing local file is used, and the loader is not called. If decoding yields null,
		// the default drawable stays.
		if (localUrl != null && new File(localUrl).exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(localUrl);
			if (bmp != null) {
				if (isRound) {
					bmp = BitmapHelper
							.getRoundedCornerBitmap(bmp, ROUND_RIDOS);
				}

				if (position == 0) {
					// This BitmapDrawable constructor without Resources is deprecated, hence the
					// annotation on the method.
					setBackgroundDrawable(new BitmapDrawable(bmp));
				} else {
					setImageBitmap(bmp);
				}
			}
		} else if (!TextUtils.isEmpty(value)) {

			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			Bitmap cachedImage = asyncImageLoader.loadBitmap(value, localUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap d, String imageUrl) {
							if (!imageUrl.equals(getTag())) {
								return;
							}
							// A null bitmap in the callback shows the error drawable in the slot
							// chosen by position.
							if (d == null) {
								if (position == 0) {
									setBackgroundResource(errorDrawable);
								} else {
									setImageResource(errorDrawable);
								}
							} else {
								Bitmap bmp = d;
								if (isRound) {
									bmp = BitmapHelper.getRoundedCornerBitmap(
											bmp, ROUND_RIDOS);
								}

								if (position == 0) {
									setBackgroundDrawable(new BitmapDrawable(
											bmp));
								} else {
									setImageBitmap(bmp);
								}
							}
						}
					});
			// A null return shows the error drawable at once. The callback above can replace it
			// later while the tag still matches.
			if (cachedImage == null) {
				if (position == 0) {
					setBackgroundResource(errorDrawable);
				} else {
					setImageResource(errorDrawable);
				}
			} else {
				if (isRound) {
					cachedImage = BitmapHelper.getRoundedCornerBitmap(
							cachedImage, ROUND_RIDOS);
				}

				if (position == 0) {
					setBackgroundDrawable(new BitmapDrawable(cachedImage));
				} else {
					setImageBitmap(cachedImage);
				}
			}
		}
	}
}

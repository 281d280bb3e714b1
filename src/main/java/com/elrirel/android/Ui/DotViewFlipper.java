/*
 * Extends a view flipper to paint, after its children, a centered row of indicator bitmaps, one
 * per child. The displayed child's position shows the filled image and the others show the empty
 * one. The location, the padding and both image resources are read from styled XML attributes in
 * the constructor, with fallbacks, and both images are decoded there once.
 */
package com.elrirel.android.Ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.elrirel.tracker.pedometer.R;

/**
 * ViewFlipper that draws a row of dot indicators for its children.
 * 
 */
public class DotViewFlipper extends ViewFlipper {

	Paint paint = new Paint();
	private Bitmap mSliderTag;
	private Bitmap mSliderTagEmpty;
	private Handler mHandler = new Handler();
	private int mSliderTagEmptyResource;
	/**
	 * Either BOTTOM or TOP. dispatchDraw treats any other value as BOTTOM.
	 */
	private int mSliderTagLocation;
	/**
	 * Distance in pixels from the chosen edge to the top of the dots. It defaults to 40.
	 */
	private int mSliderTagPadding;
	private int mSliderTagResource;
	public static final int BOTTOM = 0;
	public static final int TOP = 1;

	public DotViewFlipper(Context context) {
		this(context, null);
	}

	public DotViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.elrirel_dot_view_flipper, 0, 0);
		mSliderTagLocation = a.getInt(R.styleable.elrirel_dot_view_flipper_slider_tag_location, BOTTOM);
		mSliderTagPadding = a.getInt(R.styleable.elrirel_dot_view_flipper_slider_tag_padding, 40);
		mSliderTagResource = a.getResourceId(R.styleable.elrirel_dot_view_flipper_slider_tag_resource, R.drawable.slider_tag);
		mSliderTagEmptyResource = a.getResourceId(R.styleable.elrirel_dot_view_flipper_slider_tag_resource_empty,
				R.drawable.slider_tag_empty);

		mSliderTag = BitmapFactory.decodeResource(getContext().getResources(),
				mSliderTagResource);
		mSliderTagEmpty = BitmapFactory.decodeResource(getContext()
				.getResources(), mSliderTagEmptyResource);
		a.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A view with a single child, or none, gets no dots.
		if (getChildCount() > 1) {
			float spacing = 40;
			int count = getChildCount();
			// The row is centered by spacing alone, ignoring bitmap width. Example: with width
			// 400, five children and spacing 40, left is 200 - 100 = 100, so the dots start at
			// 100, 140, 180, 220 and 260.
			float left = getWidth() / 2 - (count * spacing / 2);
			int top;
			switch (mSliderTagLocation) {
			case BOTTOM:
				// The value is the bitmap's top edge, so with the default padding the dot starts
				// 40 pixels above the bottom.
				top = getHeight() - mSliderTagPadding;
				break;
			case TOP:
				top = mSliderTagPadding;
				break;
			default:
				top = getHeight() - mSliderTagPadding;
			}
			canvas.save();
			for (int x = 0; x < getChildCount(); x++) {
				if (x == getDisplayedChild()) {
					canvas.drawBitmap(mSliderTag, left, top, paint);
				} else {
					canvas.drawBitmap(mSliderTagEmpty, left, top, paint);
				}
				left = left + spacing;
			}
			canvas.restore();
		}
	}

	/** getters **/
	public int getSliderTagLocation() {
		return mSliderTagLocation;
	}

	public int getSliderTagPadding() {
		return mSliderTagPadding;
	}

	/** setters **/
	public void setSliderTagEmptyResource(int mSliderTagEmptyResource) {
		this.mSliderTagEmptyResource = mSliderTagEmptyResource;
	}

	public void setSliderTagLocation(int mSliderTagLocation) {
		this.mSliderTagLocation = mSliderTagLocation;
	}

	public void setSliderTagPadding(int mSliderTagPadding) {
		this.mSliderTagPadding = mSliderTagPadding;
	}

	public void setSliderTagResource(int mSliderTagResource) {
		this.mSliderTagResource = mSliderTagResource;
	}

}

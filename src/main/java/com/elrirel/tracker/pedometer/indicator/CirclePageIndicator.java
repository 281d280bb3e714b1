/*
 * Draws one dot per page of a bound ViewPager and keeps the dots in step by registering itself as
 * that pager's page-change listener. setViewPager binds the pager and records its current item.
 * The three page callbacks update mCurrentPage and mPageOffset and then forward to the optional
 * listener. onMeasure sizes the view to the row of dots, and onDraw places the rings and the
 * sliding filled dot from those two fields. setCurrentItem throws unless a pager has been bound
 * first.
 */
package com.elrirel.tracker.pedometer.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆点页面指示器: one circle per page of the bound ViewPager, centred horizontally. The other
 * pages are drawn as rings and the current page as a filled circle that follows the swipe.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels; it defaults to 4 dp and sets the view's measured size, the dot spacing
	 * and the ring size.
	 */
	private float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Fraction of the way from mCurrentPage toward the next page; the filled dot is drawn at
	 * mCurrentPage + mPageOffset steps.
	 */
	private float mPageOffset;
	/**
	 * Last state reported by onPageScrollStateChanged; onPageSelected reads it to leave the dot to
	 * the scroll callbacks during a swipe.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		// Rings are at least one pixel wide; at density 2 the stroke is 2 px.
		mPaintStroke.setStrokeWidth(Math.max(1f, density));
		setFillColor(Color.WHITE);
	}

	/**
	 * 设置圆点颜色: the current page is filled with it and the others are ringed with it.
	 */
	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		mPaintStroke.setColor(fillColor);
		invalidate();
	}

	/**
	 * @param radius circle radius in pixels
	 */
	public void setRadius(float radius) {
		mRadius = radius;
		// The measured size depends on the radius, so the view needs a new layout as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * Returns 0 when no pager or adapter is bound, so onMeasure reserves only padding and stroke
	 * and onDraw draws nothing.
	 */
	private int getCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again returns early, so this indicator is never added twice as
		// its listener.
		if (mViewPager == view) {
			return;
		}
		// Throws before any field changes, so the previous binding stays intact.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (mViewPager != null) {
			// Unregisters from the old pager so its swipes no longer move these dots.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// Sets the page and a zero offset at once, so the filled dot snaps to the item without
		// waiting for a scroll callback.
		mCurrentPage = item;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count is read from the adapter on every measure and draw, so a new layout and a
		// redraw pick up the change.
		requestLayout();
		invalidate();
	}

	/**
	 * The listener gets every page callback after the indicator has handled it.
	 */
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page at the left edge and positionOffset is how far the next page has
		// come in, so the filled dot slides smoothly between two rings.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// while a swipe runs, onPageScrolled moves the filled circle
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 3 pages, r = 4 px, a 2 px stroke and no padding, the width is 3·8 + 2·4 + 2 = 34
		// px.
		int count = getCount();
		// circles are 2r wide with r between them
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + mPaintStroke.getStrokeWidth());
		// With r = 4 px and a 2 px stroke, the height is 10 px plus padding.
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius
				+ mPaintStroke.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// The step is one diameter plus one radius of gap, which matches the spacing reserved in
		// onMeasure.
		float step = 3 * mRadius;
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		// Centres the row. With a width of 34, 3 pages and r = 4, the centre is 17 and firstX = 17
		// − 12 = 5, so the dots sit at 5, 17 and 29.
		float firstX = (left + right) / 2f - (count - 1) * step / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Insets the ring by half the stroke so its outer edge falls on mRadius; it is clamped at
		// zero when the stroke is wider than the dot.
		float ringRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(firstX + i * step, cy, Math.max(0f, ringRadius), mPaintStroke);
		}
		// Clamps the page into range because mCurrentPage can be past the end after the adapter
		// shrinks.
		int page = Math.max(0, Math.min(mCurrentPage, count - 1));
		// The offset is ignored on the last page, so the filled dot never slides past the last
		// ring. On page 1 with offset 0.5 and step 12, it is drawn at x = 5 + 18 = 23.
		float offset = page < count - 1 ? mPageOffset : 0;
		canvas.drawCircle(firstX + (page + offset) * step, cy, mRadius, mPaintFill);
	}
}

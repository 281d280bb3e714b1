package com.elrirel.tracker.pedometer.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the adapter's items drawn as text, with the current item in the highlighted
 * middle row. Dragging scrolls, a fling keeps scrolling, and releasing settles on the nearest
 * item. Tapping a row above or below the middle scrolls to it.
 */
public class WheelView extends View {
	/** Rows shown when the height is wrap_content. */
	private static final int VISIBLE_ITEMS = 5;
	/** Duration of the settle and tap animations, in ms. */
	private static final int SCROLL_DURATION = 400;
	/** Delay between two animation steps, in ms. */
	private static final int FRAME_DELAY = 16;

	private static final int COLOR_ITEM = 0xFF888888;
	private static final int COLOR_CURRENT = 0xFF222222;
	private static final int COLOR_BAND = 0x1A000000;
	private static final int COLOR_LINE = 0xFFBBBBBB;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;

	/**
	 * Pixel offset of the drawn rows from their rest position; positive moves them down. doScroll
	 * keeps it within half a row by moving the current item instead.
	 */
	private int mOffset = 0;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint mItemPaint;
	private final Paint mCurrentPaint;
	private final Paint mBandPaint;
	private final Paint mLinePaint;
	private final int mItemHeight;
	private final int mItemPadding;

	private Scroller mScroller;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mLastScrollerY;
	/** True between onScrollingStarted and onScrollingFinished. */
	private boolean mIsScrolling = false;
	/** True while the running animation is the final settle (or a tap scroll). */
	private boolean mIsJustifying = false;
	private boolean mIsDragging = false;
	private float mDownY;
	private float mLastTouchY;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	private final Runnable mAnimationStep = new Runnable() {
		@Override
		public void run() {
			stepAnimation();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(COLOR_ITEM);
		mItemPaint.setTextSize(sp(18));
		mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setColor(COLOR_CURRENT);
		mCurrentPaint.setTextSize(sp(21));
		mCurrentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mBandPaint = new Paint();
		mBandPaint.setColor(COLOR_BAND);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(COLOR_LINE);
		mLinePaint.setStrokeWidth(Math.max(1f, dp(1)));

		Paint.FontMetrics fm = mCurrentPaint.getFontMetrics();
		mItemHeight = Math.max(1, (int) (fm.descent - fm.ascent + dp(12)));
		mItemPadding = (int) dp(14);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Replaces the items. A running scroll ends at once, and the current item is kept if the new
	 * adapter still has it, otherwise it moves to the last item without notifying.
	 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		abortScrolling();
		int count = getItemsCount();
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Selects an item without animation. Out of range indices wrap round on a cyclic wheel and are
	 * clamped to the first or last item otherwise. A running scroll ends at once. Listeners hear of
	 * the change like after a scroll.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		abortScrolling();
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Adds a listener once; adding the same listener again is ignored. */
	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null && !mChangingListeners.contains(listener)) {
			mChangingListeners.add(listener);
		}
	}

	/** Adds a listener once; adding the same listener again is ignored. */
	public void addScrollingListener(OnWheelScrollListener listener) {
		if (listener != null && !mScrollingListeners.contains(listener)) {
			mScrollingListeners.add(listener);
		}
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/** Interpolator of the settle and tap animations. Flings keep their own deceleration. */
	public void setInterpolator(Interpolator interpolator) {
		mScroller.forceFinished(true);
		mScroller = new Scroller(getContext(), interpolator);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		if (!mIsScrolling) {
			mIsScrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		mIsJustifying = false;
		mOffset = 0;
		invalidate();
		if (mIsScrolling) {
			mIsScrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** Ends any drag or animation at once, reporting the end of a scroll that was running. */
	private void abortScrolling() {
		stopAnimation();
		mIsDragging = false;
		finishScrolling();
	}

	private void stopAnimation() {
		mHandler.removeCallbacks(mAnimationStep);
		mScroller.forceFinished(true);
	}

	/**
	 * Moves the rows by delta pixels, changing the current item whenever a neighbour passes the
	 * middle. A non-cyclic wheel stretches at most a third of a row past its ends.
	 *
	 * @return true if a non-cyclic wheel hit one of its ends
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		mOffset += delta;
		int shift = Math.round((float) mOffset / mItemHeight);
		int item = mCurrentItem - shift;
		boolean edge = false;
		if (mCyclic) {
			item = ((item % count) + count) % count;
		} else if (item < 0) {
			shift = mCurrentItem;
			item = 0;
		} else if (item >= count) {
			shift = mCurrentItem - (count - 1);
			item = count - 1;
		}
		mOffset -= shift * mItemHeight;
		if (!mCyclic) {
			int limit = mItemHeight / 3;
			if (item == 0 && mOffset > limit) {
				mOffset = limit;
				edge = true;
			}
			if (item == count - 1 && mOffset < -limit) {
				mOffset = -limit;
				edge = true;
			}
		}
		if (item != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = item;
			notifyChangingListeners(old, item);
		}
		invalidate();
		return edge;
	}

	/** Animates the rows by distance pixels; when done, settles (or finishes if justifying). */
	private void animateBy(int distance, boolean justifying) {
		stopAnimation();
		mIsJustifying = justifying;
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		mHandler.post(mAnimationStep);
	}

	/** Settles on the item in the middle. */
	private void justify() {
		if (mOffset == 0) {
			finishScrolling();
		} else {
			animateBy(-mOffset, true);
		}
	}

	private void stepAnimation() {
		mScroller.computeScrollOffset();
		int y = mScroller.getCurrY();
		int delta = y - mLastScrollerY;
		mLastScrollerY = y;
		if (delta != 0 && doScroll(delta) && !mIsJustifying) {
			// a fling stops at the end of a non-cyclic wheel
			mScroller.forceFinished(true);
		}
		if (!mScroller.isFinished()) {
			mHandler.postDelayed(mAnimationStep, FRAME_DELAY);
		} else if (mIsJustifying) {
			finishScrolling();
		} else {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				stopAnimation();
				mIsJustifying = false;
				mIsDragging = false;
				mDownY = y;
				mLastTouchY = y;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
					mIsDragging = true;
					mLastTouchY = y;
					startScrolling();
				}
				if (mIsDragging) {
					int delta = (int) (y - mLastTouchY);
					if (delta != 0) {
						mLastTouchY += delta;
						doScroll(delta);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					int velocity = (int) mVelocityTracker.getYVelocity();
					if (Math.abs(velocity) > mMinFlingVelocity) {
						stopAnimation();
						mIsJustifying = false;
						mLastScrollerY = 0;
						mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
						mHandler.post(mAnimationStep);
					} else {
						justify();
					}
				} else if (mIsScrolling) {
					// touched while an animation ran
					justify();
				} else {
					int centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
					int rows = Math.round((y - centre) / mItemHeight);
					int target = mCurrentItem + rows;
					if (rows != 0 && (mCyclic || (target >= 0 && target < getItemsCount()))) {
						startScrolling();
						animateBy(-rows * mItemHeight, true);
					}
					performClick();
				}
				releaseTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mIsScrolling) {
					justify();
				}
				releaseTouch();
				break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void releaseTouch() {
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		finishScrolling();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = (int) dp(48);
		int count = getItemsCount();
		if (count > 0) {
			textWidth = 0;
			int maxLength = mAdapter.getMaximumLength();
			if (maxLength > 0) {
				textWidth = (int) Math.ceil(maxLength * mCurrentPaint.measureText("0"));
			}
			for (int i = 0; i < count && i < 1000; i++) {
				String text = mAdapter.getItem(i);
				if (text != null) {
					textWidth = Math.max(textWidth, (int) Math.ceil(mCurrentPaint.measureText(text)));
				}
			}
		}
		int width = textWidth + 2 * mItemPadding + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float centreX = (left + right) / 2f;
		float centreY = (top + bottom) / 2f;
		float half = mItemHeight / 2f;

		// highlight band behind the current item
		canvas.drawRect(left, centreY - half, right, centreY + half, mBandPaint);
		canvas.drawLine(left, centreY - half, right, centreY - half, mLinePaint);
		canvas.drawLine(left, centreY + half, right, centreY + half, mLinePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int rows = (int) Math.ceil((bottom - top) / 2f / mItemHeight) + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float rowCentre = centreY + i * mItemHeight + mOffset;
			Paint paint = i == 0 ? mCurrentPaint : mItemPaint;
			if (i != 0) {
				// rows fade towards the top and bottom edges
				float distance = Math.abs(rowCentre - centreY) / Math.max(1f, (bottom - top) / 2f);
				paint.setAlpha((int) (255 * Math.max(0.2f, Math.min(1f, 1f - distance * 0.8f))));
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(text, centreX, rowCentre - (fm.ascent + fm.descent) / 2f, paint);
		}
		canvas.restore();
	}
}

package com.elrirel.tracker.pedometer.wheel;

/**
 * Wheel adapter for the whole numbers min..max: item i is the text of min + i.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int mMinValue;
	private final int mMaxValue;

	/**
	 * @param min the first value
	 * @param max the last value; a max below min gives no items
	 */
	public NumericWheelAdapter(int min, int max) {
		mMinValue = min;
		mMaxValue = max;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, mMaxValue - mMinValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(mMinValue + index);
		}
		return null;
	}

	/**
	 * The number of characters of the widest value, a minus sign included.
	 */
	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(mMinValue).length(), Integer.toString(mMaxValue).length());
	}
}

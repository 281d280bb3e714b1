package com.elrirel.tracker.pedometer.wheel;

/**
 * Wheel adapter over an array; each item is shown as its toString() text.
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private final T[] mItems;

	/**
	 * @param items the wheel items; null is taken as no items
	 */
	public ArrayWheelAdapter(T[] items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			T item = mItems[index];
			return item == null ? "" : item.toString();
		}
		return null;
	}

	/**
	 * The length of the longest item text, or -1 when there are no items.
	 */
	@Override
	public int getMaximumLength() {
		int count = getItemsCount();
		if (count == 0) {
			return -1;
		}
		int max = 0;
		for (int i = 0; i < count; i++) {
			max = Math.max(max, getItem(i).length());
		}
		return max;
	}
}

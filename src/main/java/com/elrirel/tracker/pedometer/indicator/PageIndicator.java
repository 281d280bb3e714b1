package com.elrirel.tracker.pedometer.indicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 设置当前显示的页
     *
     * @param item
     */
	void setCurrentItem(int item);

	/**
	 * 设置数据改变的回调函数
	 *
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 添加ViewPager
	 *
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * 添加ViewPager并设置当前页
	 *
	 * @param view
	 * @param initialPosition current page position
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 *
	 * This method is called when the
	 * {@link ViewPager} this indicator is bound to has added a new
	 * {@link android.support.v4.app.Fragment} <strong>after</strong> the initial instantiation. Is up to
	 * the implementation to react to this event.
	 */
	void notifyDataSetChanged();
}

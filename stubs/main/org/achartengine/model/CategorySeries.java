package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's CategorySeries (AChartEngine is a library no registry serves): a
 * titled list of values, one per category, that converts to an XYSeries.
 */
public class CategorySeries {
    private final String mTitle;
    private final List<Double> mValues = new ArrayList<Double>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    /** Appends the value of the next category. */
    public void add(double value) {
        mValues.add(value);
    }

    /** Returns the values as an XYSeries with the same title, placed at x = 1, 2, ..., n. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(mTitle);
        for (int i = 0; i < mValues.size(); i++) {
            series.add(i + 1, mValues.get(i));
        }
        return series;
    }
}

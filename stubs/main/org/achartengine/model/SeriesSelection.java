package org.achartengine.model;

/**
 * Stand-in for AChartEngine's SeriesSelection (AChartEngine is a library no registry serves): the
 * data point a touch landed on, as returned by GraphicalView.getCurrentSeriesAndPoint().
 */
public class SeriesSelection {
    private final double mXValue;

    public SeriesSelection(double xValue) {
        mXValue = xValue;
    }

    /** The x value of the selected point; for bar charts this is the category number 1..n. */
    public double getXValue() {
        return mXValue;
    }
}

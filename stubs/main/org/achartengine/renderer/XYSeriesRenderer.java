package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for AChartEngine's XYSeriesRenderer (AChartEngine is a library no registry serves):
 * adds line width and point markers to a series renderer.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean mFillPoints;
    private float mLineWidth = 1;
    private PointStyle mPointStyle;

    public boolean isFillPoints() {
        return mFillPoints;
    }

    /** Whether point markers are filled rather than outlined. */
    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    /** The marker drawn at each point; null draws none. */
    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }
}

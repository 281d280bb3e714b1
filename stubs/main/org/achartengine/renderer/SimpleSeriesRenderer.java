package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for AChartEngine's SimpleSeriesRenderer (AChartEngine is a library no registry
 * serves): how one series is drawn (colour and value labels).
 */
public class SimpleSeriesRenderer {
    private int mColor = Color.BLUE;
    private boolean mDisplayChartValues;
    private boolean mDisplayBoundingPoints = true;
    private float mChartValuesTextSize = 10;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }

    /** Whether each point's value is written next to it. */
    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    /** Stored only: this stand-in draws every point of a series. */
    public void setDisplayBoundingPoints(boolean display) {
        mDisplayBoundingPoints = display;
    }

    public float getChartValuesTextSize() {
        return mChartValuesTextSize;
    }

    public void setChartValuesTextSize(float size) {
        mChartValuesTextSize = size;
    }
}

package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (AChartEngine is a library no registry
 * serves): the chart-wide settings (colours, margins, axis ranges, labels, grid, selection) plus
 * one series renderer per series. Charts read these at every draw. Settings without a getter are
 * stored only, as nothing in this stand-in draws legends, titles, zoom or pan.
 */
public class XYMultipleSeriesRenderer {

    /** Chart orientation; only the horizontal layout exists. */
    public enum Orientation {
        HORIZONTAL
    }

    private final List<SimpleSeriesRenderer> mSeriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private final Map<Integer, Integer> mYLabelsColors = new HashMap<Integer, Integer>();
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.BLACK;
    private int mMarginsColor = Color.TRANSPARENT;
    private int[] mMargins = { 20, 30, 10, 20 };
    private boolean mXRoundedLabels = true;
    private boolean mAntialiasing = true;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private float mLabelsTextSize = 10;
    private boolean mShowCustomTextGrid;
    private boolean mShowGridX;
    private boolean mShowGridY;
    private float mBarWidth = -1;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private double mXAxisMin = Double.NaN;
    private double mXAxisMax = Double.NaN;
    private double mYAxisMin = Double.NaN;
    private double mYAxisMax = Double.NaN;
    private int mXLabelsColor = Color.LTGRAY;
    private boolean mDisplayValues;
    private float mPointSize = 3;
    private int mSelectableBuffer = 15;
    private boolean mShowLabels = true;
    private boolean mIsSleepChart;
    private float mAxisTitleTextSize;
    private float mChartTitleTextSize;
    private float mLegendTextSize;
    private Orientation mOrientation = Orientation.HORIZONTAL;
    private boolean mFitLegend;
    private boolean mPanXEnabled;
    private boolean mPanYEnabled;
    private boolean mZoomXEnabled;
    private boolean mZoomYEnabled;
    private boolean mInScroll;
    private boolean mShowLegend = true;
    private boolean mClickEnabled;

    /** Appends the renderer of the next series; series i is drawn with renderer i. */
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mSeriesRenderers.add(renderer); }
    public int getSeriesRendererCount() { return mSeriesRenderers.size(); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return mSeriesRenderers.get(index); }

    /** Whether the plot area is filled with the background colour. */
    public void setApplyBackgroundColor(boolean apply) { mApplyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return mApplyBackgroundColor; }
    public void setBackgroundColor(int color) { mBackgroundColor = color; }
    public int getBackgroundColor() { return mBackgroundColor; }

    /** The colour of the whole view behind the plot area (transparent by default). */
    public void setMarginsColor(int color) { mMarginsColor = color; }
    public int getMarginsColor() { return mMarginsColor; }

    /** Margins around the plot area in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) { mMargins = margins; }
    public int[] getMargins() { return mMargins; }

    public void setAntialiasing(boolean antialiasing) { mAntialiasing = antialiasing; }
    public boolean isAntialiasing() { return mAntialiasing; }

    /** Whether axis labels are drawn at all. */
    public void setShowLabels(boolean show) { mShowLabels = show; }
    public boolean isShowLabels() { return mShowLabels; }
    public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
    public float getLabelsTextSize() { return mLabelsTextSize; }

    /** Number of intervals between numeric X labels; 0 shows only the X text labels. */
    public void setXLabels(int count) { mXLabels = count; }
    public int getXLabels() { return mXLabels; }

    /** Whether numeric X labels are rounded to whole numbers. */
    public void setXRoundedLabels(boolean rounded) { mXRoundedLabels = rounded; }
    public boolean isXRoundedLabels() { return mXRoundedLabels; }

    /** How X labels sit on their x position. */
    public void setXLabelsAlign(Paint.Align align) { mXLabelsAlign = align; }
    public Paint.Align getXLabelsAlign() { return mXLabelsAlign; }
    public void setXLabelsColor(int color) { mXLabelsColor = color; }
    public int getXLabelsColor() { return mXLabelsColor; }

    /** Adds (or replaces) a text label at x. */
    public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
    public void clearXTextLabels() { mXTextLabels.clear(); }

    /** The X text labels by x, in ascending order. */
    public Map<Double, String> getXTextLabels() { return Collections.unmodifiableMap(mXTextLabels); }

    /** Number of intervals between Y labels; 0 shows none. */
    public void setYLabels(int count) { mYLabels = count; }
    public int getYLabels() { return mYLabels; }

    /** Where Y labels sit in the left margin: at its left edge, middle or right edge. */
    public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }

    /** Sets the Y label colour of one scale; charts here use scale 0. */
    public void setYLabelsColor(int scale, int color) { mYLabelsColors.put(scale, color); }

    public int getYLabelsColor(int scale) {
        Integer color = mYLabelsColors.get(scale);
        return color != null ? color : Color.LTGRAY;
    }

    /** Axis ranges; an unset (NaN) end is taken from the data. */
    public void setXAxisMin(double min) { mXAxisMin = min; }
    public double getXAxisMin() { return mXAxisMin; }
    public void setXAxisMax(double max) { mXAxisMax = max; }
    public double getXAxisMax() { return mXAxisMax; }
    public void setYAxisMin(double min) { mYAxisMin = min; }
    public double getYAxisMin() { return mYAxisMin; }
    public void setYAxisMax(double max) { mYAxisMax = max; }
    public double getYAxisMax() { return mYAxisMax; }

    /** Sets both the X and the Y grid. */
    public void setShowGrid(boolean show) {
        mShowGridX = show;
        mShowGridY = show;
    }

    /** Whether vertical grid lines are drawn at the numeric X labels. */
    public void setShowGridX(boolean show) { mShowGridX = show; }
    public boolean isShowGridX() { return mShowGridX; }

    /** Whether horizontal grid lines are drawn at the Y labels. */
    public void setShowGridY(boolean show) { mShowGridY = show; }
    public boolean isShowGridY() { return mShowGridY; }

    /** Whether vertical grid lines are drawn at the X text labels. */
    public void setShowCustomTextGrid(boolean show) { mShowCustomTextGrid = show; }
    public boolean isShowCustomTextGrid() { return mShowCustomTextGrid; }

    /** Bar width in pixels; zero or less lets the bar chart choose from the bar spacing. */
    public void setBarWidth(float width) { mBarWidth = width; }
    public float getBarWidth() { return mBarWidth; }

    /** Radius in pixels of point markers; 0 draws none. */
    public void setPointSize(float size) { mPointSize = size; }
    public float getPointSize() { return mPointSize; }

    /** Whether the values of every series are written next to their points. */
    public void setDisplayValues(boolean display) { mDisplayValues = display; }
    public boolean isDisplayValues() { return mDisplayValues; }

    /** How far in pixels, along x, a touch may be from a point and still select it. */
    public void setSelectableBuffer(int buffer) { mSelectableBuffer = buffer; }
    public int getSelectableBuffer() { return mSelectableBuffer; }

    /** Project-specific: marks the renderer of the sleep chart, read by CubicLineChartSleep. */
    public void setIsSleepChart(boolean sleepChart) { mIsSleepChart = sleepChart; }
    public boolean isSleepChart() { return mIsSleepChart; }

    // Stored only: this stand-in draws no titles or legend, has no zoom, pan or scroll handling,
    // lays charts out horizontally, and selects points whether or not clicks are enabled.
    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
    public void setChartTitleTextSize(float size) { mChartTitleTextSize = size; }
    public void setLegendTextSize(float size) { mLegendTextSize = size; }
    public void setShowLegend(boolean show) { mShowLegend = show; }
    public void setFitLegend(boolean fit) { mFitLegend = fit; }
    public void setOrientation(Orientation orientation) { mOrientation = orientation; }
    public void setInScroll(boolean inScroll) { mInScroll = inScroll; }
    public void setClickEnabled(boolean enabled) { mClickEnabled = enabled; }

    public void setPanEnabled(boolean x, boolean y) {
        mPanXEnabled = x;
        mPanYEnabled = y;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        mZoomXEnabled = x;
        mZoomYEnabled = y;
    }
}

/*
 * Builds the AChartEngine dataset and renderer for a step-history bar chart. buildBarDataset pairs
 * each title with its array of values and turns them into one XY series. buildBarRenderer styles
 * the chart, sets text labels at x positions 1 to n, and picks the bar width and x-axis range from
 * the record type given to the constructor. The renderer gets a single series renderer.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.elrirel.tracker.pedometer.R;

import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChartViewUtils {

	/**
	 * Used only to read the string resources that hold text size and bar widths.
	 */
	private Context mContext;
	/**
	 * Chooses the bar width and x-axis range in buildBarRenderer.
	 */
	private HistoryRecordType mType;

	/**
	 * One bar colour shared by all four record types.
	 */
	private static final String ACTIVITY_COLOR = "#65AD65";
	private static final int COLOR_CHART_BG = Color.parseColor("#ECEBE9");

	public BarChartViewUtils(Context context, HistoryRecordType type) {
		mContext = context;
		mType = type;
	}

	/**
	 * Build Chart Array data
	 */
	public XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// titles and values are paired by index, so values needs at least titles.length entries or
		// values.get throws IndexOutOfBoundsException.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			// toXYSeries places the k-th value at x = k + 1, which lines up with the text labels
			// added at i + 1 in buildBarRenderer.
			dataset.addSeries(series.toXYSeries());
		}

		return dataset;
	}

	/**
	 * Build Chart Renderer
	 */
	@SuppressWarnings("deprecation")
	public XYMultipleSeriesRenderer buildBarRenderer(String[] labels) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		Resources resource = mContext.getResources();
		// The resource string must parse as a float, otherwise NumberFormatException is thrown.
		float textSize = Float.parseFloat(resource
				.getString(R.string.chart_bar_textsize));
		// Set render settings
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(COLOR_CHART_BG);
		renderer.setMarginsColor(COLOR_CHART_BG);
		renderer.setXRoundedLabels(true);
		renderer.setAntialiasing(true);
		renderer.setMargins(new int[] { 20, 50, 10, 20 });
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		// Set text size
		renderer.setAxisTitleTextSize(textSize);
		renderer.setChartTitleTextSize(textSize);
		renderer.setLabelsTextSize(textSize);
		renderer.setLegendTextSize(textSize);
		renderer.setShowCustomTextGrid(false);
		renderer.setShowGridY(false);
		renderer.setShowGridX(false);
		// Series renderer settings
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setDisplayChartValues(false);
		switch (mType) {
		case day:
			r.setDisplayBoundingPoints(false);
			r.setChartValuesTextSize(Float.parseFloat(resource
					.getString(R.string.chart_bar_textsize)));
			r.setColor(Color.parseColor(ACTIVITY_COLOR));
			// Day bars use a fixed width of 24; the other types read their width from resources.
			renderer.setBarWidth(24);
			break;
		case week:
			r.setDisplayBoundingPoints(false);
			r.setChartValuesTextSize(Float.parseFloat(resource
					.getString(R.string.chart_bar_textsize)));
			r.setColor(Color.parseColor(ACTIVITY_COLOR));
			renderer.setBarWidth(Float.parseFloat(resource
					.getString(R.string.chart_bar_week_width)));
			break;
		case month:
			r.setDisplayBoundingPoints(false);
			r.setChartValuesTextSize(Float.parseFloat(resource
					.getString(R.string.chart_bar_textsize)));
			r.setColor(Color.parseColor(ACTIVITY_COLOR));
			renderer.setBarWidth(Float.parseFloat(mContext.getResources()
					.getString(R.string.chart_bar_month_width)));
			break;
		case year:
			r.setDisplayBoundingPoints(false);
			r.setChartValuesTextSize(Float.parseFloat(resource
					.getString(R.string.chart_bar_textsize)));
			r.setColor(Color.parseColor(ACTIVITY_COLOR));
			renderer.setBarWidth(Float.parseFloat(resource
					.getString(R.string.chart_bar_year_width)));
			break;
		}
		renderer.addSeriesRenderer(r);
		// Set diagram display direction
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// Set axis label counts
		renderer.setXLabels(0);
		renderer.setYLabels(4);

		for (int i = 0; i < labels.length; i++) {
			// Labels start at x = 1, so labels[0] sits under the first bar.
			renderer.addXTextLabel(i + 1, labels[i]);
		}
		switch (mType) {
		case day:
			// The x range fits the bar count: day runs -0.5 to 25 for 24 hourly bars, week 0 to
			// 7.5 for 7, month 0 to 32 for up to 31, and year 0 to 13 for 12.
			renderer.setXAxisMin(-0.5);
			renderer.setXAxisMax(25);
			renderer.setYAxisMin(0);
			// Every type starts with a y range of 0 to 5050; setYAxisMax can replace this later.
			renderer.setYAxisMax(50 + 5000);
			break;
		case week:
			renderer.setXAxisMin(0);
			renderer.setXAxisMax(7.5);
			renderer.setYAxisMin(0);
			renderer.setYAxisMax(50 + 5000);
			break;
		case month:
			renderer.setXAxisMin(0);
			renderer.setXAxisMax(32);
			renderer.setYAxisMin(0);
			renderer.setYAxisMax(50 + 5000);
			break;
		case year:
			renderer.setXAxisMin(0);
			renderer.setXAxisMax(13);
			renderer.setYAxisMin(0);
			renderer.setYAxisMax(50 + 5000);
			break;
		}
		renderer.setXLabelsColor(Color.parseColor("#828282"));
		renderer.setYLabelsColor(0, Color.parseColor("#828282"));
		// Because it comes after setShowGridX(false) and setShowGridY(false), this call turns both
		// grids back on.
		renderer.setShowGrid(true);

		renderer.setFitLegend(true);

		// Disable panning of the chart
		renderer.setPanEnabled(false, false);
		// Disable zooming of the chart
		renderer.setZoomEnabled(false, false);
		// Do not show chart current values
		renderer.setDisplayValues(false);

		return renderer;
	}
}

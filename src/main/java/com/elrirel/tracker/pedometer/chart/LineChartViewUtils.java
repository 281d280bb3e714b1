/*
 * Builds and refreshes an AChartEngine cubic line chart: either an activity chart over the hours
 * of a day, or a sleep chart over the hours between the stored sleep start and end times.
 * initActivityLineGraphview or initSleepLineGraphview must run first. They store the caller's
 * renderer, apply the shared settings from initRender, and create the dataset and the
 * GraphicalView that the update methods then reuse. The update methods replace the single series
 * with new y values indexed from 0, and updateAppointLineGraphicView also rebuilds the hour labels
 * and creates a new view.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.alarm.Alarms;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChartViewUtils {

    private static final int COLOR_SLEEP_CHART_BG = Color.parseColor("#323647");
    private static final int COLOR_ACTIVITY_CHART_BG = Color.parseColor("#ECEBE9");

    /**
     * Holds one series at a time; the init methods create a new dataset and the update methods
     * clear it before adding.
     */
    protected XYMultipleSeriesDataset mXYultipleSeriesDataset;

    protected XYMultipleSeriesRenderer mRenderer;

    protected Context mContext;

    protected Resources mResource;

    private GraphicalView mLineChartView;

    public LineChartViewUtils(Context context) {
        mContext = context;
        mResource = mContext.getResources();
    }

    /**
     * Builds the renderer for the single series. The line width is a string resource parsed as a
     * float, so a non-numeric value throws NumberFormatException.
     */
    private XYSeriesRenderer getRender(int color) {
        XYSeriesRenderer mXYseries = new XYSeriesRenderer();
        mXYseries.setColor(color);
        mXYseries.setFillPoints(false);
        mXYseries.setDisplayChartValues(false);
        mXYseries.setLineWidth(Float.parseFloat(mContext.getResources().getString(R.string.chart_line_width)));
        mXYseries.setPointStyle(PointStyle.CIRCLE);
        mXYseries.setChartValuesTextSize(14f);
        return mXYseries;
    }

    /**
     * Applies the settings shared by both chart kinds. It must run after mRenderer is assigned,
     * and the per-chart code afterwards overrides some of them, such as the sleep chart's Y label
     * count.
     */
    private void initRender() {
        float texSize = Float.parseFloat(mContext.getResources().getString(R.string.chart_bar_textsize));
        mRenderer.setAxisTitleTextSize(texSize);
        mRenderer.setChartTitleTextSize(texSize);
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setLabelsTextSize(texSize);
        mRenderer.setLegendTextSize(texSize);

        // set label count
        mRenderer.setYLabels(6);
        // Zero automatic X labels, so only the text labels added with addXTextLabel appear.
        mRenderer.setXLabels(0);

        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.CENTER);

        // set labels text color
        mRenderer.setXLabelsColor(Color.parseColor("#797C7E"));
        mRenderer.setYLabelsColor(0, Color.parseColor("#797C7E"));

        // set render point size
        mRenderer.setPointSize(0f);
        mRenderer.setAntialiasing(true);
        mRenderer.setFitLegend(true);

        // add default series render
        mRenderer.addSeriesRenderer(getRender(Color.parseColor("#45b97c")));
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setClickEnabled(true);

        // Set the selectable buffer around points
        mRenderer.setSelectableBuffer(20);
    }

    /**
     * create activity graph view
     */
    @SuppressWarnings("deprecation")
    public View initActivityLineGraphview(XYMultipleSeriesRenderer Renderer) {
        mXYultipleSeriesDataset = new XYMultipleSeriesDataset();
        mRenderer = Renderer;
        initRender();

        mRenderer.setBackgroundColor(COLOR_ACTIVITY_CHART_BG);
        mRenderer.setMarginsColor(COLOR_ACTIVITY_CHART_BG);
        // Half a unit of padding on each side keeps the points at x 0 and at the last index off
        // the chart edges. The Y range is fixed at 0 to 1050 here and no update changes it.
        mRenderer.setXAxisMax(24.5);
        mRenderer.setXAxisMin(-0.5);
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(1050);
        mRenderer.setShowGrid(false);
        mRenderer.setShowLabels(true);

        String[] daysString = null;
        boolean is24HourMode = Alarms.get24HourMode(mContext);
        if (is24HourMode) {
            // The label array's length sets how many points the chart starts with, one per label,
            // in either hour format.
            daysString = mContext.getResources().getStringArray(R.array.array_chart_days);
        } else {
            daysString = mContext.getResources().getStringArray(R.array.array_chart_days_12hour_format);
        }

        // A new double array is all zeros, so the chart first shows a flat line at zero until an
        // update supplies values.
        double[] dateValues = new double[daysString.length];
        XYSeries mXYseries = new XYSeries("");
        for (int i = 0; i < daysString.length; i++) {
            mXYseries.add(i, dateValues[i]);
            mRenderer.addXTextLabel(i, daysString[i]);
        }
        mXYultipleSeriesDataset.addSeries(mXYseries);
        // 0.2f is the smoothness passed to the cubic line chart.
        mLineChartView = ChartFactory.getCubeLineChartView(mContext, mXYultipleSeriesDataset, mRenderer, 0.2f);
        mLineChartView.setId(0);
        mLineChartView.setClickable(true);

        mLineChartView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SeriesSelection selection = ((GraphicalView) arg0).getCurrentSeriesAndPoint();
                if (selection != null) {

                }
            }
        });
        return mLineChartView;
    }

    public View initSleepLineGraphview(XYMultipleSeriesRenderer Renderer) {
        mXYultipleSeriesDataset = new XYMultipleSeriesDataset();
        mRenderer = Renderer;
        initRender();

        mRenderer.setBackgroundColor(COLOR_SLEEP_CHART_BG);
        mRenderer.setMarginsColor(COLOR_SLEEP_CHART_BG);
        // Zero margins let the sleep chart fill its view.
        mRenderer.setMargins(new int[] { 0, 0, 0, 0 });

        // X runs from -1 to one past the label count, giving a full unit of space on each side;
        // setYLabels(0) below hides the Y axis numbers.
        mRenderer.setXAxisMin(-1);
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(180);
        mRenderer.setShowGrid(false);
        mRenderer.setIsSleepChart(true);
        mRenderer.setShowLabels(true);
        mRenderer.setYLabels(0);

        // The labels depend on the saved sleep times, so a stored value that is not in hour:minute
        // form throws here.
        String[] daysString = getHourLabelStringArray();
        mRenderer.setXAxisMax(1 + daysString.length);
        double[] dateValues = new double[daysString.length];
        XYSeries mXYseries = new XYSeries("");
        for (int i = 0; i < daysString.length; i++) {
            mXYseries.add(i, dateValues[i]);
            mRenderer.addXTextLabel(i, daysString[i]);
        }
        mXYultipleSeriesDataset.addSeries(mXYseries);
        mLineChartView = ChartFactory.getCubeLineChartView(mContext, mXYultipleSeriesDataset, mRenderer, 0.2f);
        mLineChartView.setId(0);
        mLineChartView.setClickable(true);

        mLineChartView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SeriesSelection selection = ((GraphicalView) arg0).getCurrentSeriesAndPoint();
                if (selection != null) {

                }
            }
        });
        return mLineChartView;
    }

    /**
     * Replaces the series with values at x 0, 1, 2 and so on, and sets the X maximum to the length
     * plus 0.5; null gives an empty series and an X maximum of 0.5. Labels are untouched, and
     * invalidate then requestLayout make the existing view redraw with the new data.
     */
    public View updateLineGraphicView(int[] DataYstatValues) {
        mXYultipleSeriesDataset.clear();
        XYSeries mXYseries = new XYSeries("");

        if (DataYstatValues != null) {
            for (int j = 0; j < DataYstatValues.length; j++) {
                mXYseries.add(j, DataYstatValues[j]);
            }
        }
        mRenderer.setXAxisMax(0.5 + (DataYstatValues != null ? DataYstatValues.length : 0));

        mXYultipleSeriesDataset.addSeries(mXYseries);
        mLineChartView.invalidate();
        mLineChartView.requestLayout();

        return mLineChartView;
    }

    /**
     * Unlike updateLineGraphicView, this rebuilds the hour labels from the current sleep times and
     * creates a new GraphicalView, so the caller must place the returned view. The new view gets
     * no click listener and no setClickable call.
     */
    public View updateAppointLineGraphicView(int tag, int[] DataYstatValues) {

        mXYultipleSeriesDataset.clear();
        XYSeries mXYseries = new XYSeries("");
        if (DataYstatValues != null) {
            for (int j = 0; j < DataYstatValues.length; j++) {
                mXYseries.add(j, DataYstatValues[j]);
            }
        }

        // Clearing first keeps labels from an earlier sleep window from lingering at indexes
        // beyond the new count.
        mRenderer.clearXTextLabels();

        String[] daysString = getHourLabelStringArray();
        // getHourLabelStringArray always returns a new array, so this branch runs every time.
        if (daysString != null) {
            for (int i = 0; i < daysString.length; i++) {
                mRenderer.addXTextLabel(i, daysString[i]);
            }

            mRenderer.setXAxisMax(0.5 + daysString.length);

            mXYultipleSeriesDataset.addSeries(mXYseries);
            mLineChartView = ChartFactory.getCubeLineChartView(mContext, mXYultipleSeriesDataset, mRenderer, 0.2f);
            mLineChartView.setId(0);
        }

        mLineChartView.invalidate();
        mLineChartView.requestLayout();

        return mLineChartView;
    }

    /**
     * Builds one label per hour, from the start hour through the end hour inclusive, wrapping past
     * midnight; only the hour parts set the count.
     */
    private String[] getHourLabelStringArray() {

        String startTime = SharedPreferencesManager.getInstance(mContext).getSleepingStartTime();
        String endTime = SharedPreferencesManager.getInstance(mContext).getSleepingEndTime();

        // Each stored time must contain a colon with numeric text on both sides, or the indexing
        // or Integer.valueOf throws.
        String[] startTimeText = startTime.split(":");
        String[] endTimeText = endTime.split(":");

        int mStartHour = Integer.valueOf(startTimeText[0]);
        int mStartMinute = Integer.valueOf(startTimeText[1]);

        int mEndHour = Integer.valueOf(endTimeText[0]);
        int mEndMinute = Integer.valueOf(endTimeText[1]);

        int size = 0;
        // Example: start 22 and end 7 gives 7 + 24 - 22 = 9, plus 1, so 10 labels for hours 22
        // through 7. Equal hours give 25, a full day plus the repeated hour.
        if (mEndHour > mStartHour) {
            size = (mEndHour - mStartHour);

        } else {
            size = (mEndHour + 24) - mStartHour;
        }
        size += 1;

        boolean is24HourMode = Alarms.get24HourMode(mContext);
        String[] hourStrings = new String[size];
        for (int i = 0; i < size; i++) {
            if (is24HourMode) {
                // In 24-hour mode every slot is labelled with the bare hour number, such as 22,
                // 23, 0, 1.
                int hour = (mStartHour + i) % 24;
                hourStrings[i] = hour + "";
            } else {
                // only the first and last labels are shown in 12-hour mode
                int hour = (mStartHour + i) % 24;
                if ((i == 0) || (i == (size - 1))) {
                    // e.g. hour 22 gives "10:00 PM", hour 12 "12:00 PM" and hour 0 "12:00 AM".
                    hourStrings[i] = (hour % 12 == 0 ? 12 : hour % 12) + (hour >= 12 ? ":00 PM" : ":00 AM");
                } else {
                    hourStrings[i] = "";
                }
            }
        }

        return hourStrings;
    }
}

package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CubicLineChartSleep;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's ChartFactory (AChartEngine is a library no registry serves): wraps
 * the project's cubic line chart or a bar chart in a GraphicalView.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /** A cubic line chart; smoothness is the control-point fraction, e.g. 0.2. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            float smoothness) {
        return new GraphicalView(context, new CubicLineChartSleep(context, dataset, renderer, smoothness));
    }

    /** A bar chart with one bar per point of each series. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            BarChart.Type type) {
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }
}

package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's PointStyle (AChartEngine is a library no registry serves): the
 * marker shape drawn at each point of a line series.
 */
public enum PointStyle {
    CIRCLE
}

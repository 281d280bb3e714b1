package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine's LineChart (AChartEngine is a library no registry serves): joins
 * the points of each series with straight lines and marks them with the series' point style.
 * Subclasses change the line by overriding drawPath.
 */
public class LineChart extends XYChart {
    /** A chart without data; it can't be drawn. */
    public LineChart() {
        super(null, null);
    }

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float bottom) {
        if (points.isEmpty()) {
            return;
        }
        XYSeriesRenderer xyRenderer = renderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) renderer : null;
        paint.setColor(renderer.getColor());
        paint.setStrokeWidth(xyRenderer != null ? xyRenderer.getLineWidth() : 1);
        paint.setStyle(Paint.Style.STROKE);
        drawPath(canvas, points, paint, false);

        float size = mRenderer.getPointSize();
        if (xyRenderer != null && xyRenderer.getPointStyle() == PointStyle.CIRCLE && size > 0) {
            paint.setShader(null);
            paint.setColor(renderer.getColor());
            paint.setStyle(xyRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < points.size(); i += 2) {
                canvas.drawCircle(points.get(i), points.get(i + 1), size, paint);
            }
        }
    }

    /**
     * Draws one series as a polyline through points [x0, y0, x1, y1, ...] with the given paint;
     * circular also joins the last point back to the first.
     */
    protected void drawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular) {
        Path path = new Path();
        path.moveTo(points.get(0), points.get(1));
        for (int i = 2; i < points.size(); i += 2) {
            path.lineTo(points.get(i), points.get(i + 1));
        }
        if (circular) {
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /** Returns the line chart type. */
    public String getChartType() {
        return "Line";
    }
}

package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's BarChart (AChartEngine is a library no registry serves): draws a
 * filled bar from the X axis up to each point. In the stacked type the series share each x, so
 * every category has a single bar with later series painted over earlier ones.
 */
public class BarChart extends XYChart {

    /** How bars of several series are laid out; only stacking exists. */
    public enum Type {
        STACKED
    }

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float bottom) {
        float halfWidth = barWidth(points) / 2;
        paint.setColor(renderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.size(); i += 2) {
            float x = points.get(i);
            float y = points.get(i + 1);
            canvas.drawRect(x - halfWidth, Math.min(y, bottom), x + halfWidth, Math.max(y, bottom), paint);
        }
    }

    /** A touch anywhere on a bar selects it, even when the bar is wider than the buffer. */
    @Override
    protected float selectableBuffer() {
        return Math.max(super.selectableBuffer(), mRenderer.getBarWidth() / 2);
    }

    /** The renderer's bar width, or 60% of the spacing of the first two bars when unset. */
    private float barWidth(List<Float> points) {
        if (mRenderer.getBarWidth() > 0) {
            return mRenderer.getBarWidth();
        }
        return points.size() >= 4 ? Math.abs(points.get(2) - points.get(0)) * 0.6f : 10;
    }
}

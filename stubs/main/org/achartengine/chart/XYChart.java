package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's XY chart base (AChartEngine is a library no registry serves):
 * draws the background, grid, axes and labels from the renderer, and hands each series to the
 * subclass as flat screen coordinates. Dataset and renderer are read anew at every draw.
 */
public abstract class XYChart {
    private static final int AXIS_COLOR = Color.LTGRAY;
    private static final int GRID_COLOR = Color.argb(60, 128, 128, 128);

    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    /** Mapping of the last draw, kept for touch selection. */
    private float mLeft;
    private double mXMin;
    private double mXScale;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /**
     * Draws one series. points holds screen coordinates [x0, y0, x1, y1, ...] and may be empty;
     * bottom is the screen y of the X axis.
     */
    protected abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float bottom);

    /** Draws the chart into the rectangle (x, y, width, height) of the canvas. */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = mRenderer;
        paint.setAntiAlias(r.isAntialiasing());
        int[] m = r.getMargins();
        float textSize = r.getLabelsTextSize();
        float left = x + m[1];
        float top = y + m[0];
        float right = x + width - m[3];
        float bottom = y + height - m[2] - (r.isShowLabels() ? textSize * 1.5f : 0);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        double[] range = range();
        mLeft = left;
        mXMin = range[0];
        mXScale = (right - left) / span(range[0], range[1]);
        double yScale = (bottom - top) / span(range[2], range[3]);
        List<Double> xValues = ticks(range[0], range[1], r.getXLabels());
        List<Double> yValues = ticks(range[2], range[3], r.getYLabels());

        // grid
        paint.setColor(GRID_COLOR);
        paint.setStrokeWidth(1);
        if (r.isShowGridX()) {
            for (double v : xValues) {
                canvas.drawLine(toX(v), top, toX(v), bottom, paint);
            }
        }
        if (r.isShowCustomTextGrid()) {
            for (double v : r.getXTextLabels().keySet()) {
                canvas.drawLine(toX(v), top, toX(v), bottom, paint);
            }
        }
        if (r.isShowGridY()) {
            for (double v : yValues) {
                float sy = (float) (bottom - (v - range[2]) * yScale);
                canvas.drawLine(left, sy, right, sy, paint);
            }
        }

        // series, with their values when asked for
        for (int s = 0; s < mDataset.getSeriesCount() && r.getSeriesRendererCount() > 0; s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            SimpleSeriesRenderer sr = r.getSeriesRendererAt(Math.min(s, r.getSeriesRendererCount() - 1));
            List<Float> points = new ArrayList<Float>();
            for (int i = 0; i < series.getItemCount(); i++) {
                points.add(toX(series.getX(i)));
                points.add((float) (bottom - (series.getY(i) - range[2]) * yScale));
            }
            drawSeries(canvas, paint, points, sr, bottom);
            if (sr.isDisplayChartValues() || r.isDisplayValues()) {
                paint.setShader(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(sr.getColor());
                paint.setTextSize(sr.getChartValuesTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawText(format(series.getY(i), false), points.get(2 * i), points.get(2 * i + 1) - 4, paint);
                }
            }
        }

        // axes
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // labels
        if (!r.isShowLabels()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(r.getXLabelsColor());
        paint.setTextAlign(r.getXLabelsAlign());
        float labelY = bottom + textSize * 1.2f;
        for (double v : xValues) {
            canvas.drawText(format(v, r.isXRoundedLabels()), toX(v), labelY, paint);
        }
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            if (label.getKey() >= range[0] && label.getKey() <= range[1]) {
                canvas.drawText(label.getValue(), toX(label.getKey()), labelY, paint);
            }
        }
        paint.setColor(r.getYLabelsColor(0));
        paint.setTextAlign(r.getYLabelsAlign());
        float labelX = r.getYLabelsAlign() == Paint.Align.LEFT ? x
                : r.getYLabelsAlign() == Paint.Align.CENTER ? (x + left) / 2 : left - 4;
        for (double v : yValues) {
            canvas.drawText(format(v, false), labelX, (float) (bottom - (v - range[2]) * yScale) + textSize / 3, paint);
        }
    }

    /**
     * Returns the point whose screen x, as last drawn, is nearest screenX and no further away
     * than the selectable buffer, or null.
     */
    public SeriesSelection getSelection(float screenX) {
        if (mXScale == 0) {
            return null;
        }
        double best = Double.NaN;
        float bestDistance = selectableBuffer();
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                float distance = Math.abs(toX(series.getX(i)) - screenX);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = series.getX(i);
                }
            }
        }
        return Double.isNaN(best) ? null : new SeriesSelection(best);
    }

    /** The selection tolerance in pixels along x. */
    protected float selectableBuffer() {
        return mRenderer.getSelectableBuffer();
    }

    /** Screen x of data x under the last draw's mapping. */
    private float toX(double x) {
        return (float) (mLeft + (x - mXMin) * mXScale);
    }

    /** {xMin, xMax, yMin, yMax}: the renderer's ranges, with unset ends taken from the data. */
    private double[] range() {
        double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                data[2] = Math.min(data[2], series.getY(i));
                data[3] = Math.max(data[3], series.getY(i));
            }
        }
        double[] set = { mRenderer.getXAxisMin(), mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), mRenderer.getYAxisMax() };
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(set[i])) {
                set[i] = data[0] <= data[1] ? data[i] : i % 2;
            }
        }
        return set;
    }

    /** max - min, or 1 when the range is empty, so scales never divide by zero. */
    private static double span(double min, double max) {
        return max > min ? max - min : 1;
    }

    /** count + 1 evenly spaced values from min to min + span, or none when count is 0. */
    private static List<Double> ticks(double min, double max, int count) {
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i <= count && count > 0; i++) {
            values.add(min + i * span(min, max) / count);
        }
        return values;
    }

    private static String format(double value, boolean round) {
        return round ? String.valueOf(Math.round(value)) : new DecimalFormat("0.##").format(value);
    }
}

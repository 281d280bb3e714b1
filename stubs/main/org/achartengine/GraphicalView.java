package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;

/**
 * Stand-in for AChartEngine's GraphicalView (AChartEngine is a library no registry serves): a
 * View that draws its chart over its whole area and remembers the last touch-down so a click
 * listener can ask which point was hit. invalidate() redraws from the current data and settings.
 */
public class GraphicalView extends View {
    private final XYChart mChart;
    private final Paint mPaint = new Paint();
    private float mTouchX = Float.NaN;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }

    /** Records where a touch went down, then lets the View handle clicks as usual. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
        }
        return super.onTouchEvent(event);
    }

    /** The point nearest the last touch-down along x, or null if none is close enough. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return Float.isNaN(mTouchX) ? null : mChart.getSelection(mTouchX);
    }
}

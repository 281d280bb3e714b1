/*
 * Draws a line series as a smooth cubic Bézier curve. For sleep charts it first paints three
 * horizontal bands with stage icons and then strokes the curve with a vertical gradient. drawPath
 * walks the flat x,y list and calls calc to place control points between neighbouring vertices,
 * weighted by firstMultiplier and secondMultiplier. Only the Context constructor reads the sleep
 * flag from the renderer, and icons are decoded through mContext, so sleep drawing needs that
 * constructor or setContext.
 */
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.elrirel.tracker.pedometer.R;

import java.util.List;

import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CubicLineChartSleep extends LineChart {
	/** The constant to identify this chart type. */
	public static final String TYPE = "Cubic";
	/**
	 * Scratch points reused for every segment: p1 and p2 become the two control points of each
	 * cubicTo, and p3 becomes its end point.
	 */
	private Point p1 = new Point();
	private Point p2 = new Point();
	private Point p3 = new Point();
	/**
	 * The two multipliers always sum to 1; a smoothness of 0.33 gives 0.67 for the control point
	 * placed near the next vertex.
	 */
	private float firstMultiplier, secondMultiplier;
	boolean mIsSleepChart = false;
	private Context mContext;
	public static final int COLOR_CENTER = Color.parseColor("#5E7CFE");
	public static final int COLOR_END = Color.parseColor("#7D67FD");
	public static final int COLOR_START = Color.parseColor("#00BAFF");

	public CubicLineChartSleep() {
		// default smoothness of roughly one third
		firstMultiplier = 0.33f;
		secondMultiplier = 1 - firstMultiplier;
	}

	/**
	 * Builds a new cubic line chart instance.
	 * 
	 * @param dataset
	 *            the multiple series dataset
	 * @param renderer
	 *            the multiple series renderer
	 * @param smoothness
	 *            the smoothness of the curve
	 */
	public CubicLineChartSleep(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(dataset, renderer);
		firstMultiplier = smoothness;
		secondMultiplier = 1 - firstMultiplier;
	}

	public CubicLineChartSleep(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(dataset, renderer);
		mContext = context;

		mIsSleepChart = renderer.isSleepChart();

		firstMultiplier = smoothness;
		secondMultiplier = 1 - firstMultiplier;
	}

	/**
	 * Writes into p the point a fraction multiplier of the way from the pair at index first to the
	 * pair at index second; from (0,0) to (30,60) with 0.33 this gives (9.9, 19.8).
	 */
	private void calc(List<Float> points, Point p, int first, int second, float multiplier) {
		float p1X = points.get(first);
		float p1Y = points.get(first + 1);
		float p2X = points.get(second);
		float p2Y = points.get(second + 1);
		float diffX = p2X - p1X;
		float diffY = p2Y - p1Y;
		p.setX(p1X + diffX * multiplier);
		p.setY(p1Y + diffY * multiplier);
	}

	/**
	 * Draws the bitmap with its horizontal centre at centerX and its top edge at y.
	 */
	private void drawIconForRect(Canvas canvas, int resId, Paint paint, float centerX, float y) {
		paint.setTextSize(35);
		paint.setColor(Color.parseColor("#2B2E3D"));

		Bitmap bitmap = getBitmap(resId);
		canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, y, paint);
	}

	private Bitmap getBitmap(int resId) {
		// The resource is decoded again on every call, and mContext must be non-null here.
		return BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/**
	 * The graphical representation of a series.
	 * 
	 * @param canvas
	 *            the canvas to paint to
	 * @param points
	 *            the array of points to be used for drawing the series
	 * @param paint
	 *            the paint to be used for drawing
	 * @param circular
	 *            is the rendering of the path circular
	 */
	@Override
	protected void drawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular) {
		Path path = new Path();
		float startX = points.get(0);
		float startY = points.get(1);
		path.moveTo(startX, startY);
		int length = points.size();
		if (circular) {
			// The last two points (four floats) of a circular path are left out of the curve and
			// joined with straight lines after it.
			length -= 4;
		}
		for (int i = 0; i < length; i += 2) {
			// Near the end the indices clamp to the current vertex, so with three points (length
			// 6) the pass at i=4 collapses onto the last point instead of reading past the list.
			int nextIndex = i + 2 < length ? i + 2 : i;
			int nextNextIndex = i + 4 < length ? i + 4 : nextIndex;

			calc(points, p1, i, nextIndex, secondMultiplier);
			p2.setX(points.get(nextIndex));
			p2.setY(points.get(nextIndex + 1));
			calc(points, p3, nextIndex, nextNextIndex, firstMultiplier);
			path.cubicTo(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
		}
		if (circular) {
			for (int i = length; i < length + 4; i += 2) {
				path.lineTo(points.get(i), points.get(i + 1));
			}
			// Closes the shape back to the first point.
			path.lineTo(points.get(0), points.get(1));
		}

		// The canvas is split into thirds from the top (awake, light, deep), each with its icon 70
		// px below the band's top edge; for h=600 the bands span 0–200, 200–400 and 400–600. They
		// are painted before the curve so the curve lies over them.
		if (mIsSleepChart) {
			int h = canvas.getHeight();
			int w = canvas.getWidth();
			int start_y = 0;
			int end_y = 0;

			// background bands for the awake, light and deep sleep stages
			Paint paint2 = new Paint();
			paint2.setTextSize(23);
			paint2.setColor(COLOR_END);
			paint2.setStyle(Paint.Style.FILL);

			start_y = 0;
			end_y = (int) (h * 1 / 3.0);
			Rect rect = new Rect(0, start_y, w, end_y);
			paint2.setColor(Color.parseColor("#2F3343"));
			canvas.drawRect(rect, paint2);
			drawIconForRect(canvas, R.drawable.ic_sleep_awake, paint2, w / 2, 70);

			start_y = (int) (h * 1 / 3.0);
			end_y = (int) (h * 2 / 3.0);
			Rect rect2 = new Rect(0, start_y, w, end_y);
			paint2.setColor(Color.parseColor("#2B2E3C"));
			canvas.drawRect(rect2, paint2);
			drawIconForRect(canvas, R.drawable.ic_sleep_light, paint2, w / 2, (int) (h / 3.0) + 70);

			start_y = (int) (h * 2 / 3.0);
			end_y = h;
			Rect rect3 = new Rect(0, start_y, w, end_y);
			paint2.setColor(Color.parseColor("#191B29"));
			canvas.drawRect(rect3, paint2);
			drawIconForRect(canvas, R.drawable.ic_sleep_deep, paint2, w / 2, (int) (h * 2 / 3.0) + 70);
		}

		paint.setAntiAlias(true);
		paint.setShader(null);
		if (mIsSleepChart) {
			paint.setColor(COLOR_START);
			// Above 20% of the canvas height the start colour holds; it then blends into
			// COLOR_CENTER at half height and COLOR_END at the bottom.
			paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, canvas.getHeight(), new int[] { COLOR_START, COLOR_CENTER, COLOR_END }, new float[] { 0.2f, 0.5f, 1.0f },
					Shader.TileMode.REPEAT));

		}
		canvas.drawPath(path, paint);

		// Dots of radius 5 mark the first and last vertices; the paint keeps this fill style and
		// stroke width after the method returns.
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.FILL);
		int r = 5;
		canvas.drawCircle(startX, startY, r, paint);
		canvas.drawCircle(points.get(points.size() - 2), points.get(points.size() - 1), r, paint);

		// The shader is cleared so that a later use of the same paint draws in plain colour.
		paint.setShader(null);
	}

	/**
	 * Returns the cubic line chart type.
	 * 
	 * @return the chart type
	 */
	@Override
	public String getChartType() {
		return TYPE;
	}

	public void setContext(Context ct) {
		mContext = ct;
	}
}

/*
 * Stand-in for the AChartEngine library's GraphicalView: a plain view that draws a chart simply,
 * not a chart engine. The series of the dataset are drawn by type ("Line": a line through the
 * points, the area under it filled when the renderer gives a colour, and the points; "Scatter":
 * the points) within the renderer's x and y ranges, with the y labels, the x text labels, the
 * axes and the titles. A drag sideways pans along x within the renderer's pan limits.
 * Subclasses draw other kinds of series by overriding drawSeries.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private static final int LABELS_COLOR = Color.GRAY;

	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	protected final float density;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The plot area, in pixels. */
	private float left, top, right, bottom;
	private float lastTouchX;

	/**
	 * Unlike AChartEngine, where ChartFactory builds a GraphicalView around a chart object, this
	 * stub takes the dataset, the renderer and one type name per series directly; a series without
	 * a type name is drawn as "Line".
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
				resolveSize((int) (200 * density), heightMeasureSpec));
	}

	protected float screenX(double x) {
		double span = renderer.getXAxisMax() - renderer.getXAxisMin();
		return left + (float) ((x - renderer.getXAxisMin()) / (span == 0 ? 1 : span))
				* (right - left);
	}

	protected float screenY(double y) {
		double span = renderer.getYAxisMax() - renderer.getYAxisMin();
		return bottom - (float) ((y - renderer.getYAxisMin()) / (span == 0 ? 1 : span))
				* (bottom - top);
	}

	/** The bottom edge of the plot area. */
	protected float plotBottom() {
		return bottom;
	}

	protected static String format(double value) {
		double tenths = Math.round(value * 10) / 10.0;
		return tenths == Math.rint(tenths) ? String.valueOf((long) tenths) : String.valueOf(tenths);
	}

	/**
	 * This stub draws no legend and no grid; AChartEngine draws a legend by default.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float text = paint.getTextSize();
		boolean titled = renderer.getChartTitle().length() > 0;
		left = getPaddingLeft() + 40 * density;
		right = getWidth() - getPaddingRight() - 12 * density;
		top = getPaddingTop() + 10 * density + (titled ? 2 * text : 0);
		bottom = getHeight() - getPaddingBottom() - 2.5f * text
				- (renderer.getXTitle().length() > 0 ? 1.5f * text : 0);

		paint.setColor(LABELS_COLOR);
		paint.setTextAlign(Paint.Align.CENTER);
		if (titled) {
			canvas.drawText(renderer.getChartTitle(), (left + right) / 2, top - text, paint);
		}
		canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight()
				- getPaddingBottom() - text / 2, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(renderer.getYTitle(), getPaddingLeft(), top - text / 2, paint);

		int yLabels = renderer.getYLabels();
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (int i = 0; i < yLabels; i++) {
			double y = renderer.getYAxisMin() + (renderer.getYAxisMax() - renderer.getYAxisMin())
					* i / Math.max(1, yLabels - 1);
			canvas.drawText(format(y), left - 4 * density, screenY(y) + text / 3, paint);
		}
		paint.setTextAlign(renderer.getXLabelsAlign());
		float xLabelY = bottom + 4 * density + text;
		int xLabels = renderer.getXLabels();
		for (int i = 0; i < xLabels; i++) {
			double x = renderer.getXAxisMin() + (renderer.getXAxisMax() - renderer.getXAxisMin())
					* i / Math.max(1, xLabels - 1);
			canvas.drawText(format(x), screenX(x), xLabelY, paint);
		}
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (label.getKey() >= renderer.getXAxisMin() && label.getKey() <= renderer.getXAxisMax()) {
				canvas.drawText(label.getValue(), screenX(label.getKey()), xLabelY, paint);
			}
		}

		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(density);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		canvas.save();
		canvas.clipRect(left, 0, right + 6 * density, getHeight());
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			drawSeries(canvas, i, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i),
					types != null && i < types.length ? types[i] : "Line");
		}
		canvas.restore();
	}

	/** Draws one series as a line (with the area under it) and points, or as points alone. */
	protected void drawSeries(Canvas canvas, int index, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, String type) {
		XYSeriesRenderer xyRenderer = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer
				: null;
		int n = series.getItemCount();
		if (n == 0) {
			return;
		}
		if (!"Scatter".equals(type)) {
			Path line = new Path();
			for (int k = 0; k < n; k++) {
				float x = screenX(series.getX(k));
				float y = screenY(series.getY(k));
				if (k == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			if (xyRenderer != null && xyRenderer.getFillBelowLineColor() != 0) {
				Path area = new Path(line);
				area.lineTo(screenX(series.getX(n - 1)), bottom);
				area.lineTo(screenX(series.getX(0)), bottom);
				area.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(xyRenderer.getFillBelowLineColor());
				canvas.drawPath(area, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(seriesRenderer.getColor());
			canvas.drawPath(line, paint);
		}
		paint.setColor(seriesRenderer.getColor());
		paint.setStrokeWidth(density);
		paint.setStyle(xyRenderer != null && xyRenderer.isFillPoints() ? Paint.Style.FILL
				: Paint.Style.STROKE);
		for (int k = 0; k < n; k++) {
			canvas.drawCircle(screenX(series.getX(k)), screenY(series.getY(k)), 3 * density,
					paint);
		}
		paint.setStyle(Paint.Style.FILL);
		if (seriesRenderer.isDisplayChartValues()) {
			paint.setTextAlign(Paint.Align.CENTER);
			for (int k = 0; k < n; k++) {
				canvas.drawText(format(series.getY(k)), screenX(series.getX(k)),
						screenY(series.getY(k)) - 5 * density, paint);
			}
		}
	}

	/** A drag sideways moves the x range, as far as the pan limits allow. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This stub only pans along x. AChartEngine also pans along y when that is enabled, and
		// zooms with a two-finger pinch. Here a pinch is handled as a drag, and the y pan and zoom
		// settings are kept but never used.
		double[] limits = renderer.getPanLimits();
		if (!renderer.isPanXEnabled() || limits == null || limits[1] <= limits[0]
				|| right <= left) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			double min = renderer.getXAxisMin();
			double max = renderer.getXAxisMax();
			double shift = (lastTouchX - event.getX()) * (max - min) / (right - left);
			shift = Math.max(limits[0] - min, Math.min(limits[1] - max, shift));
			renderer.setXAxisMin(min + shift);
			renderer.setXAxisMax(max + shift);
			invalidate();
		}
		lastTouchX = event.getX();
		return true;
	}
}

package cn.solretec.healthmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The blood pressure bar chart. Each series is drawn as bars from the bottom of the plot up to its
 * values; STACKED draws the series' bars at the same x over one another (the later series in
 * front), DEFAULT side by side. Bars at an x listed in xNormals are drawn in the abnormal colour
 * of their series.
 */
public class BarChart extends GraphicalView {

	public enum Type {
		DEFAULT, STACKED
	}

	/** Abnormal colours for series 0 and 1 (the high and the low pressure). */
	private static final int[] ABNORMAL_COLORS = { Color.parseColor("#e0604c"),
			Color.parseColor("#f4aa9c") };

	private final Type type;
	private final List<Double> xNormals;

	public BarChart(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, Type type, List<Double> xNormals) {
		super(context, dataset, renderer, null);
		this.type = type;
		this.xNormals = xNormals;
	}

	@Override
	protected void drawSeries(Canvas canvas, int index, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, String seriesType) {
		float width = renderer.getBarWidth();
		if (width <= 0) {
			width = (float) ((screenX(1) - screenX(0)) / (1 + renderer
					.getBarSpacing()));
		}
		int count = dataset.getSeriesCount();
		float offset = 0;
		if (type == Type.DEFAULT) {
			width = width / count;
			offset = (index - (count - 1) / 2f) * width;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int k = 0; k < series.getItemCount(); k++) {
			float x = screenX(series.getX(k)) + offset;
			float y = screenY(series.getY(k));
			boolean abnormal = xNormals.contains(series.getX(k));
			paint.setColor(abnormal ? ABNORMAL_COLORS[index % 2] : seriesRenderer
					.getColor());
			canvas.drawRect(x - width / 2, y, x + width / 2, plotBottom(), paint);
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(format(series.getY(k)), x, y - 3 * density, paint);
			}
		}
	}
}

/*
 * Stand-in for the AChartEngine library's XYMultipleSeriesRenderer: the settings of a chart
 * (series renderers, axis ranges, labels, titles, panning, bars) that GraphicalView draws by,
 * written from the app's calls. Zooming and panning along y are not done: their
 * settings are only kept.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private double xAxisMin;
	private double xAxisMax = 1;
	private double yAxisMin;
	private double yAxisMax = 1;
	private int axesColor = Color.LTGRAY;
	private int xLabels = 5;
	private int yLabels = 5;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	private double[] panLimits;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private float zoomRate = 1.5f;
	private double barSpacing;
	private float barWidth;

	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		renderers.add(index, renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getXLabels() {
		return xLabels;
	}

	/** How many numeric x labels are drawn (0: only the text labels). */
	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	/** {xMin, xMax, yMin, yMax} that panning stays within. */
	public double[] getPanLimits() {
		return panLimits;
	}

	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public boolean isPanXEnabled() {
		return panXEnabled;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}

	public void setZoomRate(float rate) {
		zoomRate = rate;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	/** The room between bars, in bar widths; used when no bar width is set. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public float getBarWidth() {
		return barWidth;
	}

	/** The bar width in pixels (0: from the bar spacing). */
	public void setBarWidth(float width) {
		barWidth = width;
	}
}

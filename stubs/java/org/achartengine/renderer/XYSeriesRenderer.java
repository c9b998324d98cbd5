/*
 * Stand-in for the AChartEngine library's XYSeriesRenderer: how a line or scatter series is
 * drawn (point style, filled points, the colour under the line; 0 = none), written from the
 * app's calls.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle;
	private boolean fillPoints;
	private int fillBelowLineColor;

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}

	public void setFillBelowLineColor(int color) {
		fillBelowLineColor = color;
	}
}

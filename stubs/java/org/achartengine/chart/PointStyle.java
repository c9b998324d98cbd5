/*
 * Stand-in for the AChartEngine library's PointStyle: how GraphicalView marks a series' points.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}

/*
 * Stand-in for the AChartEngine library's SimpleSeriesRenderer: how one series is drawn (its
 * colour, and whether its values are written on the chart), written from the app's calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private boolean displayChartValues;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}
}

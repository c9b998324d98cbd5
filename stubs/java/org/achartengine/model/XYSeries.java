/*
 * Stand-in for the AChartEngine library's XYSeries: a titled series of (x, y) points in the order
 * added, written from the app's calls.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	/** scaleNumber is kept for the callers: there is one y scale. */
	public XYSeries(String title, int scaleNumber) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}

/*
 * Stand-in for the AChartEngine library's XYMultipleSeriesDataset: the series of one chart, in
 * order, written from the app's calls.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(int index, XYSeries xySeries) {
		series.add(index, xySeries);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}

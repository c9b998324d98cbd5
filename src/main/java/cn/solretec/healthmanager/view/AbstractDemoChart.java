package cn.solretec.healthmanager.view;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds the datasets and renderers of the health charts (see ChartViewProdutor).
 */
public abstract class AbstractDemoChart {

	/**
	 * One series per title, from the x and y arrays of the same index. An x of 0 marks a date
	 * without that reading, and is left out.
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i], 0);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length; k++) {
				if (xV[k] != 0) {
					series.add(xV[k], yV[k]);
				}
			}
			dataset.addSeries(i, series);
		}
		return dataset;
	}

	/**
	 * The bars' dataset, built as buildDataset builds it.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles,
			List<double[]> xValues, List<double[]> yValues) {
		return buildDataset(titles, xValues, yValues);
	}

	/**
	 * One line renderer per colour pair: colors[i][0] draws the line and points, colors[i][1]
	 * fills the area under the line.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[][] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i][0]);
			r.setFillBelowLineColor(colors[i][1]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(i, r);
		}
		return renderer;
	}

	/**
	 * One bar renderer per colour.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(i, r);
		}
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
	}
}

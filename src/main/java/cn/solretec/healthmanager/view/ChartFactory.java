package cn.solretec.healthmanager.view;

import android.content.Context;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes the chart views of ChartViewProdutor.
 */
public class ChartFactory {

	/**
	 * Series i is drawn as types[i] says: "Line" or "Scatter".
	 */
	public static GraphicalView getCombinedXYChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String[] types) {
		return new GraphicalView(context, dataset, renderer, types);
	}

	/**
	 * A bar chart whose bars at the x positions in xNormals are drawn as abnormal. The readings
	 * in values are those of the dataset, which the bars are drawn from.
	 */
	public static GraphicalView getBarChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type, List<double[]> values, List<Double> xNormals) {
		return new BarChart(context, dataset, renderer, type, xNormals);
	}
}

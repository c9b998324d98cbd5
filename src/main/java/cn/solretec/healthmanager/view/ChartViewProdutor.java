/*
 * Builds achartengine views from parallel per-day reading arrays and a matching list of date
 * labels. Each builder walks the dates once. Every day with a positive reading gets the next x
 * slot, counting from 1, and its date becomes that slot's text label, so days without readings
 * leave no gap on the axis. The renderer is set up first, then the dataset is built from the same
 * x arrays. The two line charts also add red scatter series at higher indexes for flagged days.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartViewProdutor extends AbstractDemoChart {

	private Context context;

	public ChartViewProdutor(Context context) {
		this.context = context;
	}

	/**
	 * Expects values[0] and values[1] as the two reading series and values[2] and values[3] as
	 * per-day flags, each as long as dates. A flag above zero marks that day's reading for the red
	 * overlay.
	 */
	public GraphicalView getBloodChart(List<double[]> values,
			List<String> dates) {
		XYMultipleSeriesRenderer renderer = buildRenderer(
				new int[][] {
						new int[] { Color.parseColor("#90ab90"),
								Color.parseColor("#7de0feea") },
						new int[] { Color.parseColor("#86a3b5"),
								Color.parseColor("#7ddff2fe") }},
				new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE });

		XYSeriesRenderer renderer2 = new XYSeriesRenderer();
		renderer2.setColor(Color.parseColor("#ac371f"));
		renderer2.setPointStyle(PointStyle.CIRCLE);

		// The same red renderer serves both overlay series, indexes 2 and 3, matching the two
		// Scatter entries in the type array given to the chart factory.
		renderer.addSeriesRenderer(2, renderer2);
		renderer.addSeriesRenderer(3, renderer2);

		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		// Zero numeric x labels leaves only the date text labels added in the loop below.
		renderer.setXLabels(0);
		renderer.setYLabels(7);

		List<double[]> xValues = new ArrayList<double[]>();
		double[] xBefore = new double[dates.size()];
		double[] xAfter = new double[dates.size()];
		double xMark = 1;

		// Example: values[0] {5.1, 0, 6.0} and values[1] {0, 0, 7.2} give xBefore {1, 0, 2} and
		// xAfter {0, 0, 2}. The middle day gets no slot or label, and xMark ends at 3.
		for (int i = 0; i < dates.size(); i++) {
			if (values.get(0)[i] > 0 && values.get(1)[i] > 0) {
				xBefore[i] = xMark;
				xAfter[i] = xMark;

				renderer.addXTextLabel(xMark, dates.get(i));
				xMark += 1;
			} else {
				if (values.get(0)[i] > 0) {
					xBefore[i] = xMark;

					renderer.addXTextLabel(xMark, dates.get(i));
					xMark += 1;
				} else if (values.get(1)[i] > 0) {
					xAfter[i] = xMark;

					renderer.addXTextLabel(xMark, dates.get(i));
					xMark += 1;
				}
			}
		}

		// xMark is one past the last slot used, so the 0-to-xMark pan limits apply only when six
		// or more days are plotted; otherwise all four limits are zero.
		if (xMark > 6) {
			renderer.setPanLimits(new double[] { 0, xMark, 0, 0 });
		} else {
			renderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		}
		xValues.add(xBefore);
		xValues.add(xAfter);

		double maxValue_after = CommonUtil.getMaxValue(values.get(1));
		double minValue_after = CommonUtil.getMinValue(values.get(1));
		double minValue_before = CommonUtil.getMinValue(values.get(0));
		double maxValue_before = CommonUtil.getMaxValue(values.get(0));

		// Taking the min and max over both series' extremes puts the two lines on one shared y
		// scale, whose ends get the 0.9 and 1.1 factors below.
		double minValue = CommonUtil.getMinValue(new double[] { maxValue_after,
				minValue_after, minValue_before, maxValue_before });
		double maxValue = CommonUtil.getMaxValue(new double[] { maxValue_after,
				minValue_after, minValue_before, maxValue_before });

		setChartSettings(renderer, "", "", "", 0.9, 6.9, minValue * 0.9,
				maxValue * 1.1, Color.parseColor("#86a3b5"));

		XYMultipleSeriesDataset dataset = buildDataset(
				new String[] { "", "" }, xValues, values);

		// Copies each flagged day's first-series reading, at that day's x slot, into the scatter
		// series at index 2; the loop relies on values[2] being at least as long as xV.
		XYSeries beAbnormalSeries = new XYSeries("", 0);
		double[] xV = xValues.get(0);
		double[] yV = values.get(0);
		double[] isNormal = values.get(2);
		for (int k = 0, len = xV.length; k < len; k++) {
			if (isNormal[k] > 0) {
				beAbnormalSeries.add(xV[k], yV[k]);
			}
		}
		dataset.addSeries(2, beAbnormalSeries);

		XYSeries afAbnormalSeries = new XYSeries("", 0);
		double[] xV2 = xValues.get(1);
		double[] yV2 = values.get(1);
		double[] isNormal2 = values.get(3);
		for (int k = 0, len = xV.length; k < len; k++) {
			if (isNormal2[k] > 0) {
				afAbnormalSeries.add(xV2[k], yV2[k]);
			}
		}
		dataset.addSeries(3, afAbnormalSeries);

		GraphicalView gView = ChartFactory.getCombinedXYChartView(context,
				dataset, renderer, new String[] { "Line", "Line", "Scatter",
						"Scatter" });

		return gView;
	}

	/**
	 * values[0] and values[1] are the two stacked series, the first judged against 100 to 140 and
	 * the second against 60 to 90. The whole values list and xNormals are also handed to the bar
	 * chart factory.
	 */
	public GraphicalView getPressureChar(List<double[]> values,
			List<String> dates) {
		XYMultipleSeriesRenderer renderer = buildBarRenderer(new int[] {
				Color.parseColor("#afd0e3"), Color.parseColor("#b1e4c3") });

		// The y range runs from the first series' maximum down to the second series' minimum,
		// scaled by 1.1 and 0.9.
		double maxValue = CommonUtil.getMaxValue(values.get(0));
		double minValue = CommonUtil.getMinValue(values.get(1));

		setChartSettings(renderer, "", "", "", 0.6, 7.5, minValue * 0.9,
				maxValue * 1.1, Color.WHITE);
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		renderer.getSeriesRendererAt(1).setDisplayChartValues(true);

		renderer.setXLabels(0);
		renderer.setYLabels(9);

		List<double[]> xValues = new ArrayList<double[]>();

		double[] xBefore = new double[dates.size()];
		double[] xAfter = new double[dates.size()];
		
		List<Double> xNormals = new ArrayList<Double>();
		
		double xMark = 1;

		
		// Slots are assigned as in getBloodChart, but only days with both readings are
		// range-checked. For example, 150 over 80 exceeds 140, so that day's slot goes into
		// xNormals.
		for (int i = 0; i < dates.size(); i++) {
			if (values.get(0)[i] > 0 && values.get(1)[i] > 0) {
				xBefore[i] = xMark;
				xAfter[i] = xMark;

				renderer.addXTextLabel(xMark, dates.get(i));
				// 超出 100-140 / 60-90 范围的位置
				if(values.get(0)[i] > 140 || values.get(0)[i] < 100 || values.get(1)[i] > 90 ||values.get(1)[i] < 60){
					xNormals.add(xMark);
				}
				xNormals.add(-10d);
				xMark += 1;
			} else {
				if (values.get(0)[i] > 0) {
					xBefore[i] = xMark;

					renderer.addXTextLabel(xMark, dates.get(i));
					xMark += 1;
				} else if (values.get(1)[i] > 0) {
					xAfter[i] = xMark;

					renderer.addXTextLabel(xMark, dates.get(i));
					xMark += 1;
				}
			}
		}
		
		xValues.add(xBefore);
		xValues.add(xAfter);

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		renderer.setPanEnabled(true, false);
		
		// The threshold here is seven rather than six, so panning up to xMark starts once seven
		// days are plotted.
		if (xMark > 7) {
			renderer.setPanLimits(new double[] { 0, xMark, 0, 0 });
		} else {
			renderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		}
		
		renderer.setZoomRate(1.1f);
		
		renderer.setBarSpacing(1.2f);
		
		// Bar width follows the app's current scale; a scale of 3 gives 3 / 2 * 35 = 52.5.
		float scale = CommonUtil.getCurrentScale(HealthApplication.getInstance());
		float width = scale / 2 * 35f;
		renderer.setBarWidth(width);
		GraphicalView gView = ChartFactory.getBarChartView(context,
				buildBarDataset(new String[] { "", "" }, xValues, values),
				renderer, BarChart.Type.STACKED,values,xNormals);

		return gView;
	}

	/**
	 * Single-series variant: values[0] holds the readings and values[1] the per-day flags for the
	 * red overlay at series index 1.
	 */
	public GraphicalView getPlusChart(List<double[]> values,
			List<String> dates) {
		XYMultipleSeriesRenderer renderer = buildRenderer(new int[][] { new int[] {
				Color.parseColor("#86a3b5"),
				Color.parseColor("#dff2fe") } }, new PointStyle[] { PointStyle.CIRCLE });

		XYSeriesRenderer renderer2 = new XYSeriesRenderer();
		renderer2.setColor(Color.parseColor("#ac371f"));
		renderer2.setPointStyle(PointStyle.CIRCLE);
		renderer.addSeriesRenderer(1, renderer2);

		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		renderer.setXLabels(0);
		renderer.setYLabels(7);

		List<double[]> xValues = new ArrayList<double[]>();
		double[] xBefore = new double[dates.size()];

		double xMark = 1;

		for (int i = 0; i < dates.size(); i++) {
			if (values.get(0)[i] > 0) {
				xBefore[i] = xMark;

				renderer.addXTextLabel(xMark, dates.get(i));
				xMark += 1;
			}
		}

		if (xMark > 6) {
			renderer.setPanLimits(new double[] { 0, xMark + 1, 0, 0 });
		} else {
			renderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		}

		xValues.add(xBefore);

		double maxValue_after = CommonUtil.getMaxValue(values.get(0));
		double minValue_after = CommonUtil.getMinValue(values.get(0));

		setChartSettings(renderer, "", "", "", 0.9, 6.9, minValue_after * 0.9,
				maxValue_after * 1.1, Color.parseColor("#86a3b5"));

		XYMultipleSeriesDataset dataset = buildDataset(
				new String[] { ""}, xValues,
				values);

		XYSeries beAbnormalSeries = new XYSeries("", 0);
		double[] xV = xValues.get(0);
		double[] yV = values.get(0);
		double[] isNormal = values.get(1);
		for (int k = 0, len = xV.length; k < len; k++) {
			if (isNormal[k] > 0) {
				beAbnormalSeries.add(xV[k], yV[k]);
			}
		}
		dataset.addSeries(1, beAbnormalSeries);

		GraphicalView gView = ChartFactory.getCombinedXYChartView(context,
				dataset, renderer, new String[] { "Line", "Scatter" });

		return gView;
	}
}

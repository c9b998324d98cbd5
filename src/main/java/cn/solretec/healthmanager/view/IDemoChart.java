package cn.solretec.healthmanager.view;

import android.content.Context;
import android.content.Intent;

/**
 * The common interface for all the demo charts.
 */
public interface IDemoChart {
	/**
	 * Interface fields are implicitly public static final, so these two strings are constants
	 * shared by implementations.
	 */
	public static String NAME = "name";
	public static String DESC = "desc";

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	String getName();

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	String getDesc();

	/**
	 * Executes the chart demo.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	Intent execute(Context context);
}

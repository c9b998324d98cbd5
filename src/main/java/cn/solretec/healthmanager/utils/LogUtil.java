/*
 * Writes info-level logs, tagged either with the caller class's simple name or with one fixed tag.
 */
package cn.solretec.healthmanager.utils;

import android.util.Log;

/**
 * 日志工具，以类名为标签输出信息日志
 */
public class LogUtil {

	public static void info(Class<?> clazz, String msg) {
		// String.valueOf makes a null message log as "null".
		Log.i(clazz.getSimpleName(), String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i("healthmanager", String.valueOf(msg));
	}
}

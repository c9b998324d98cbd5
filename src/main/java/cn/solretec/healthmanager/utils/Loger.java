/*
 * Wraps android.util.Log with a tag fixed at construction: plain output goes to debug level,
 * output with a Throwable goes to error level with its stack trace.
 */
package cn.solretec.healthmanager.utils;

import android.util.Log;

/**
 * 带固定标签的日志输出
 */
public class Loger {

	private final String tag;

	public Loger(String tag) {
		this.tag = tag;
	}

	public void output(String msg) {
		Log.d(tag, msg);
	}

	public void output(String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}

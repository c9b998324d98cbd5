package cn.solretec.healthmanager;

import java.util.Map;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-tracking (analytics) service: page switches and events are only written to
 * the log, nothing is sent anywhere.
 */
public class AppTrack {

	private static final String TAG = "AppTrack";

	/**
	 * 页面切换统计
	 * 
	 * @param ev 10 页面显示，11 页面离开
	 */
	public static void onPageSwitch(int ev, String page, Context context, boolean fromActivity) {
		Log.i(TAG, "page " + ev + " " + page + (fromActivity ? " (activity)" : " (fragment)"));
	}

	/**
	 * 自定义事件统计
	 */
	public static void onEvent(Context context, String eventId, Map<String, String> params, String label) {
		Log.i(TAG, "event " + eventId + " " + params + (label == null ? "" : " " + label));
	}
}

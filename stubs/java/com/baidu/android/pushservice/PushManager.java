/*
 * Stand-in for the Baidu cloud push SDK's PushManager (the SDK is served by no registry). No push
 * server is reached: the enabled state is kept in this app's preferences file "pushservice", and
 * startWork/resumeWork answer the app's FrontiaPushMessageReceiver at once with a bind result
 * (error 0, an app id derived from the api key, and a user id and a channel id made once on this
 * device); stopWork answers with an unbind result. The broadcasts use the extras documented in
 * com.baidu.frontia.api.FrontiaPushMessageReceiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PushManager {

	private static final String PREFS = "pushservice";

	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}

	/** Binds this device to the push service under apiKey; loginType is not used here. */
	public static void startWork(Context context, int loginType, String apiKey) {
		prefs(context).edit().putString("api_key", apiKey).commit();
		resumeWork(context);
	}

	/** Enables push again and, once an api key is known from startWork, binds again. */
	public static void resumeWork(Context context) {
		SharedPreferences prefs = prefs(context);
		prefs.edit().putBoolean("enabled", true).commit();
		String apiKey = prefs.getString("api_key", null);
		if (apiKey == null) {
			return;
		}
		Intent intent = result(context, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & 0x7fffffff));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, deviceId(prefs, "user_id"));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, deviceId(prefs, "channel_id"));
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("enabled", false).commit();
		context.sendBroadcast(result(context, FrontiaPushMessageReceiver.METHOD_UNBIND));
	}

	/** Keeps the builder for notifications under notificationBuilderId. */
	public static void setNotificationBuilder(Context context, int notificationBuilderId,
			CustomPushNotificationBuilder builder) {
		builders.put(notificationBuilderId, builder);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** A bind or unbind result for this app's receiver, with error 0 and a new request id. */
	private static Intent result(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		return intent;
	}

	/** A decimal id made on first use and kept for this device. */
	private static String deviceId(SharedPreferences prefs, String key) {
		String id = prefs.getString(key, null);
		if (id == null) {
			id = String.valueOf(1000000000000000000L + (new Random().nextLong() & 0x7ffffffffffffffL));
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}

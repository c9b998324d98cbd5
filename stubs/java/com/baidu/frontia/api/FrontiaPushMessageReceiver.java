/*
 * Stand-in for the Baidu Frontia push SDK's FrontiaPushMessageReceiver (the SDK is served by no
 * registry). onReceive turns the push broadcasts into the callbacks the app overrides:
 *
 *   action com.baidu.android.pushservice.action.RECEIVE (sent by PushManager):
 *     "method" = "method_bind" -> onBind(ctx, "error_code", "app_id", "user_id", "channel_id", "request_id")
 *     "method" = "method_unbind" -> onUnbind(ctx, "error_code", "request_id")
 *     ("error_code" is an int extra, the others are strings)
 *   action com.baidu.android.pushservice.action.MESSAGE (a pass-through message):
 *     onMessage(ctx, "message", "custom_content")
 *   action com.baidu.android.pushservice.action.notification.CLICK (a notification was tapped):
 *     onNotificationClicked(ctx, "title", "description", "custom_content")
 *
 * To deliver a push message to the app, broadcast the MESSAGE action to the app's package with the
 * string extras "message" and "custom_content".
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
			if (METHOD_BIND.equals(method)) {
				onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID),
						intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}

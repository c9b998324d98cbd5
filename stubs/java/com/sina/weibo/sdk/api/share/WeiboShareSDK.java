/*
 * Stand-in for the Sina Weibo share SDK's WeiboShareSDK (the SDK is served by no registry; no
 * Weibo client can be had, so this plays its part). sendText posts a text: it keeps it in POSTED,
 * where a run reads it, and answers as the client does, starting the app's screen registered for
 * ACTION_SDK_REQ_ACTIVITY with the result: errcode 0 for a posted text, 2 with a message for an
 * empty one. The result travels in these extras:
 *   "_weibo_resp_errcode" (int: 0 shared, 1 cancelled, 2 failed) and "_weibo_resp_errstr" (String).
 * handleWeiboResponse reads it there; it returns false, and calls nothing, when the intent carries
 * no result.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboShareSDK {

	public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	public static final String EXTRA_ERRSTR = "_weibo_resp_errstr";

	/** The texts posted, oldest first. */
	public static final List<String> POSTED = new CopyOnWriteArrayList<String>();

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return appKey != null && appKey.length() > 0;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
				response.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
				handler.onResponse(response);
				return true;
			}

			@Override
			public boolean sendText(Activity activity, String text) {
				Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY).setPackage(activity.getPackageName());
				if (text == null || text.length() == 0) {
					answer.putExtra(EXTRA_ERRCODE, 2).putExtra(EXTRA_ERRSTR, "text is empty");
				} else {
					POSTED.add(text);
					answer.putExtra(EXTRA_ERRCODE, 0);
				}
				activity.startActivity(answer);
				return true;
			}
		};
	}
}

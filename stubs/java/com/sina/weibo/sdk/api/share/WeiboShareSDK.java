/*
 * Stand-in for the Sina Weibo share SDK's WeiboShareSDK (the SDK is served by no registry; no
 * Weibo client is talked to). The API it makes reads a share result from the intent that opened
 * the app's response screen; the result travels in these extras:
 *   "_weibo_resp_errcode" (int: 0 shared, 1 cancelled, 2 failed) and "_weibo_resp_errstr" (String).
 * handleWeiboResponse returns false, and calls nothing, when the intent carries no result.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	public static final String EXTRA_ERRSTR = "_weibo_resp_errstr";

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
		};
	}
}

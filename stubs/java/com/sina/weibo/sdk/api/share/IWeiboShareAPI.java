/*
 * Stand-in for the Sina Weibo share SDK's IWeiboShareAPI (the SDK is served by no registry): the
 * calls the app makes; WeiboShareSDK.createWeiboAPI makes the implementation.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean sendText(Activity activity, String text);
}

/*
 * Stand-in for the Sina Weibo share SDK's IWeiboShareAPI (the SDK is served by no registry): the
 * two calls the app makes; WeiboShareSDK.createWeiboAPI makes the implementation.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}

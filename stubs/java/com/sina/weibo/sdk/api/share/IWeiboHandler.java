/*
 * Stand-in for the Sina Weibo share SDK's IWeiboHandler (the SDK is served by no registry): the
 * callback that receives a share result.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}

/*
 * Stand-in for the Sina Weibo share SDK's BaseResponse (the SDK is served by no registry): a share
 * result, errCode 0 shared, 1 cancelled, 2 failed, with errMsg.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;

	public String errMsg;
}

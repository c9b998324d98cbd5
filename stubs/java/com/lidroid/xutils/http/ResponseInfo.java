/*
 * Stand-in for the xUtils library's ResponseInfo: the result handed to RequestCallBack.onSuccess
 * (the reply text, or the downloaded file), written from the app's calls.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

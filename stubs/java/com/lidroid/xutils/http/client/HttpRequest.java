/*
 * Stand-in for the xUtils library's HttpRequest: only its HttpMethod, written from the app's
 * calls (HttpUtils.send).
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}

/*
 * Stand-in for the xUtils library's RequestParams: the query-string parameters that HttpUtils
 * adds to the URL, written from the app's calls.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		try {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The URL with the parameters appended to its query. */
	public String appendTo(String url) {
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}
}

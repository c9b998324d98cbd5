/*
 * Stand-in for the xUtils library's HttpException: why a request failed (an I/O error, or the
 * HTTP status), handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Stand-in for the iFlytek MSC SDK's RecognizerResult (the SDK is served by no registry): one
 * dictation result in the service's JSON form, {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}

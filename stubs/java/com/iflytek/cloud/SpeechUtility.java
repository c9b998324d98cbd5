/*
 * Stand-in for the iFlytek MSC SDK's SpeechUtility (the SDK is served by no registry): it keeps
 * the "appid=..." parameters the app starts the speech service with; no service is reached.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility(params);
	}
}

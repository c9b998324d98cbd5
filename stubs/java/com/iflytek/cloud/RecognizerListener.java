/*
 * Stand-in for the iFlytek MSC SDK's RecognizerListener (the SDK is served by no registry), with
 * the older callback forms the app implements: onVolumeChanged(int) and onEvent(int, int, int, String).
 */
package com.iflytek.cloud;

public interface RecognizerListener {

	void onVolumeChanged(int volume);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, String msg);
}

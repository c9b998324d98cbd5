/*
 * Stand-in for the iFlytek MSC SDK's InitListener (the SDK is served by no registry): told the
 * result code (0 = ready) once SpeechRecognizer.createRecognizer has made a recognizer.
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}

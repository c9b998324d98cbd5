/*
 * Stand-in for the iFlytek MSC SDK's SpeechError (the SDK is served by no registry): the reason a
 * dictation session ended without a result.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	/** The description, followed by the error code when withCode is true. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
	}
}

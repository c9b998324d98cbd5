/*
 * Stand-in for the iFlytek MSC SDK's SpeechRecognizer (the SDK is served by no registry; no speech
 * service is reached and no audio is recorded). startListening delivers on the main thread, as the
 * recognised text, what the run supplies: the text given to setSuppliedText, or else the system
 * property "iflytek.text". The listener gets onBeginOfSpeech, onEndOfSpeech, then onResult(result,
 * true) with the text in the service's JSON result form; with no text supplied, it gets
 * onBeginOfSpeech, onEndOfSpeech and onError ("no speech").
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

	/** The error code of a session in which nothing was said. */
	public static final int ERROR_NO_SPEECH = 1;

	private static String suppliedText;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Map<String, String> parameters = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	/** Sets the text the next sessions recognise; null falls back to the property "iflytek.text". */
	public static void setSuppliedText(String text) {
		suppliedText = text;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public void startListening(final RecognizerListener listener) {
		final String text = suppliedText != null ? suppliedText : System.getProperty("iflytek.text");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				listener.onEndOfSpeech();
				if (text == null || text.length() == 0) {
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
				} else {
					listener.onResult(new RecognizerResult(toResultJson(text)), true);
				}
			}
		});
	}

	/** Ends the session: a result not yet delivered is dropped. */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	private static String toResultJson(String text) {
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
			return new JSONObject().put("sn", 1).put("ls", true)
					.put("ws", new JSONArray().put(segment)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Joins a speech-dictation JSON result into plain text. For each entry of the "ws" array in order,
 * it takes the first candidate's "w" string.
 */
package cn.solretec.healthmanager.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/**
	 * 听写结果JSON形如 {"ws":[{"cw":[{"w":"一百"}]},{"cw":[{"w":"二十"}]}]}，
	 * 依次取每个词的第一个候选词拼成文本。
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		// A result without "ws" gives an empty string rather than an error.
		JSONArray words = JSON.parseObject(json).getJSONArray("ws");
		if (words != null) {
			for (int i = 0; i < words.size(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				// A word with no candidates adds nothing and the loop moves on.
				if (candidates != null && !candidates.isEmpty()) {
					JSONObject first = candidates.getJSONObject(0);
					text.append(first.getString("w"));
				}
			}
		}
		return text.toString();
	}
}

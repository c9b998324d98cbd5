/*
 * A started, unbound service that uploads a phone-status JSON string, received as the phonestate
 * extra, through the SaveControlConfigInfo web call. The call also carries the app ID and the user
 * ID stored in preferences.
 */
package cn.solretec.healthmanager.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.OnPostListener;

public class XmppPostMsgService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A restart after the process was killed brings no intent, so no state to send.
		if (intent == null) {
			return;
		}
		// When no user ID has been saved in catt_config, -1 is sent.
		int userId = getSharedPreferences(
				"catt_config", MODE_PRIVATE).getInt(
				"user_id", -1);
		String phonestate = intent
				.getStringExtra("phonestate");
		// The three parameter names listed here line up in order with the three values built
		// below.
		AsyncWebRequest request = AsyncWebRequest.getInstance(
				"SaveControlConfigInfo", new String[] { "AppID", "UserID",
						"ConfigInfo" }, mPostListener);
		Object[] params = new Object[] { MyConst.APP_ID_SIGN, userId,
				phonestate };
		request.execute(params);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	/**
	 * Receives the web call's result, but its body is empty, so the response is discarded.
	 */
	OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String pJSON, final int pType, Context pContext) {
		}
	};
}

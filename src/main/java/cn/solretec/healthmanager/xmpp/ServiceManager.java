/*
 * Constructing it loads the properties resource and writes API_KEY, plus any missing XMPP_HOST and
 * XMPP_PORT, into catt_config, where XmppManager and Notifier read them later. startService and
 * stopService only send intents to NotificationService.
 */
package cn.solretec.healthmanager.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import cn.solretec.healthmanager.R;

/**
 * Starts and stops the XMPP notification service. The server's address and the api key come from
 * res/raw/androidpn; the prefs XMPP_HOST and XMPP_PORT in catt_config, once set, take their place.
 */
public final class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private final Context context;

	private final SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences("catt_config",
				Context.MODE_PRIVATE);
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(
					R.raw.androidpn);
			props.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(LOGTAG, "Could not read raw/androidpn", e);
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// API_KEY is overwritten on every construction, unlike host and port, which keep any value
		// already stored.
		editor.putString("API_KEY", props.getProperty("apiKey", ""));
		if (!sharedPrefs.contains("XMPP_HOST")) {
			editor.putString("XMPP_HOST",
					props.getProperty("xmppHost", "127.0.0.1"));
		}
		if (!sharedPrefs.contains("XMPP_PORT")) {
			// parseInt throws NumberFormatException if the resource's xmppPort is not a whole
			// number.
			editor.putInt("XMPP_PORT",
					Integer.parseInt(props.getProperty("xmppPort", "5222")));
		}
		editor.commit();
	}

	public void setNotificationIcon(int iconId) {
		sharedPrefs.edit().putInt("NOTIFICATION_ICON", iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}
}

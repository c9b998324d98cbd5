/*
 * Every connect and disconnect is queued on one single-thread executor, so they run in call order
 * and only that thread touches the connection field. connect is called on each service start:
 * login reuses the existing connection and returns at once when it is already authenticated. After
 * disconnect the executor is shut down, so this manager accepts no further work.
 */
package cn.solretec.healthmanager.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;

import cn.solretec.healthmanager.bean.RemoteControlInfo;
import cn.solretec.healthmanager.utils.WebserviceUtil;

/**
 * The XMPP connection of NotificationService. On a worker thread it connects to XMPP_HOST:XMPP_PORT,
 * registers an account in-band when catt_config holds none (and tells the health service which
 * phone it belongs to), and logs in; Smack's reconnection manager brings a lost connection back.
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private static final String XMPP_RESOURCE_NAME = "AndroidpnClient";

	private final Context context;

	private final SharedPreferences sharedPrefs;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private XMPPConnection connection;

	public XmppManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences("catt_config",
				Context.MODE_PRIVATE);
	}

	public void connect() {
		executor.execute(new Runnable() {
			public void run() {
				try {
					login();
				} catch (XMPPException e) {
					// A failure is only logged; the next connect call retries from whatever state
					// was left, reusing the connection and skipping connect if it is already
					// connected.
					Log.e(LOGTAG, "XMPP login failed", e);
				}
			}
		});
	}

	public void disconnect() {
		executor.execute(new Runnable() {
			public void run() {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		});
		executor.shutdown();
	}

	private void login() throws XMPPException {
		// Built once per manager, so later calls keep the same connection with its provider
		// registration and its single packet listener, and repeated connects add no duplicate
		// listeners.
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					sharedPrefs.getString("XMPP_HOST", "127.0.0.1"),
					sharedPrefs.getInt("XMPP_PORT", 5222));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPConnection(config);
			ProviderManager.getInstance().addIQProvider("notification",
					"androidpn:iq:notification", new NotificationIQProvider());
			connection.addPacketListener(new NotificationPacketListener(
					context, connection), new PacketTypeFilter(
					NotificationIQ.class));
		}
		if (connection.isAuthenticated()) {
			return;
		}
		if (!connection.isConnected()) {
			connection.connect();
		}
		String username = sharedPrefs.getString("XMPP_USERNAME", null);
		String password = sharedPrefs.getString("XMPP_PASSWORD", null);
		// If either credential is missing, a new account is made: two random UUIDs without dashes,
		// 32 hex characters each, become the name and password. They are stored, with
		// XMPP_INFO_PENDING, only after createAccount succeeds.
		if (username == null || password == null) {
			username = UUID.randomUUID().toString().replace("-", "");
			password = UUID.randomUUID().toString().replace("-", "");
			connection.getAccountManager().createAccount(username, password);
			sharedPrefs.edit().putString("XMPP_USERNAME", username)
					.putString("XMPP_PASSWORD", password)
					.putBoolean("XMPP_INFO_PENDING", true).commit();
		}
		connection.login(username, password, XMPP_RESOURCE_NAME);
		Log.i(LOGTAG, "Logged in as " + username);
		// The pending flag is cleared only on a non-null reply, so a report that fails is tried
		// again after the next successful login, even with existing credentials.
		if (sharedPrefs.getBoolean("XMPP_INFO_PENDING", false)) {
			if (saveRemoteControlInfo(username) != null) {
				sharedPrefs.edit().putBoolean("XMPP_INFO_PENDING", false).commit();
			}
		}
	}

	/** Tells the health service the XMPP account of this phone's user. */
	private String saveRemoteControlInfo(String username) {
		RemoteControlInfo info = new RemoteControlInfo();
		info.setUUID(username);
		info.setUserID(sharedPrefs.getInt("user_id", -1));
		// userId_phoneNum is split on spaces and its second part is taken as the mobile phone;
		// with no space, the phone is left unset.
		String[] userIdPhoneNum = sharedPrefs.getString("userId_phoneNum", "")
				.split(" ");
		if (userIdPhoneNum.length > 1) {
			info.setMobilePhone(userIdPhoneNum[1]);
		}
		String result = WebserviceUtil.getResultByObjects(
				new String[] { "RemoteControlInfo" }, new Object[] { info },
				"SaveRemoteControlInfo");
		Log.i(LOGTAG, "SaveRemoteControlInfo: " + result);
		return result;
	}
}

package cn.solretec.healthmanager.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the XMPP connection while it runs: each start connects (registering an account first when
 * there is none), and destroying the service disconnects.
 */
public class NotificationService extends Service {

	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		xmppManager = new XmppManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		xmppManager.connect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		xmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

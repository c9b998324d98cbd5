/*
 * Posts one auto-cancelling notification per call, each under its own id, so a new notice never
 * replaces an earlier one still on screen.
 */
package cn.solretec.healthmanager.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import cn.solretec.healthmanager.R;

/**
 * Shows a status-bar notice with the icon ServiceManager was given (pref NOTIFICATION_ICON);
 * touching it opens the app.
 */
public class Notifier {

	/**
	 * Shared by every Notifier in the process and incremented before use, so the first id is 1; it
	 * starts again from 0 when the process restarts.
	 */
	private static int notificationId = 0;

	private final Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(String title, String message) {
		// Falls back to the app icon when ServiceManager.setNotificationIcon was never called.
		int icon = context.getSharedPreferences("catt_config",
				Context.MODE_PRIVATE).getInt("NOTIFICATION_ICON", R.drawable.icon);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				context.getPackageManager().getLaunchIntentForPackage(
						context.getPackageName()), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon).setContentTitle(title)
				.setContentText(message).setTicker(message)
				.setAutoCancel(true).setContentIntent(contentIntent).build();
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				++notificationId, notification);
	}
}

/*
 * Stand-in for the Baidu cloud push SDK's CustomPushNotificationBuilder (the SDK is served by no
 * registry): it holds the layout, view ids, flags, defaults and icons of the app's notification
 * style as PushManager.setNotificationBuilder is given it.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {

	private final int layoutId;
	private final int iconId;
	private final int titleId;
	private final int textId;
	private int notificationFlags;
	private int notificationDefaults;
	private int statusbarIcon;
	private int layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}
}

/*
 * Reads and writes the system screen-brightness mode and level through Settings.System. When
 * saving from an Activity, it also applies the level to that window so the change shows at once.
 */
package cn.solretec.healthmanager.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度的读取与设置（系统设置，当前窗口随之改变）
 */
public class ScreenLight {

	/** 亮度调节模式，1为自动调节，0为手动 */
	public static int getScreenMode(Context context) {
		// If the setting is absent, manual mode is reported.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void setScreenMode(int mode, Context context) {
		// Writing system settings requires the app to hold the write-settings permission.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/** 当前屏幕亮度，0到255 */
	public static int getScreenBrightness(Context context) {
		// If the setting is absent, full brightness (255) is returned.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** 保存屏幕亮度（0到255）到系统设置 */
	public static void saveScreenBrightness(int brightness, Context context) {
		ContentResolver resolver = context.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// Notifies observers of the brightness setting URI so they see the new value.
		resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
		if (context instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			// Maps 0..255 to the window's 0..1 scale: 128 gives about 0.502. With a non-Activity
			// context only the system setting changes.
			lp.screenBrightness = brightness / 255f;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}
}

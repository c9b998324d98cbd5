/*
 * Static helpers that read or change device state: battery level, per-stream volume, Bluetooth,
 * Wi-Fi, mobile data and screen brightness. Each method looks up the Android service it needs on
 * every call, so the class keeps no state. Mobile data goes through reflection: changeData reads
 * the current state with gprsIsOpenMethod and calls setGprsEnabled only when that state differs
 * from the requested one. Brightness is delegated to ScreenLight.
 */
package cn.solretec.healthmanager.utils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import java.lang.reflect.Method;

public class PhoneManageUtils {

	/**
	 * 获取电池电量
	 * 
	 * @param context
	 * 
	 */

	public static String getPhonePower(Context context) {
		// Passing a null receiver registers nothing; the call only returns the sticky
		// battery-status Intent that the system last broadcast.
		Intent batteryInfoIntent = context.registerReceiver(null,  
			    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));  
			  
			int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);  
			int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);  
			  
			// Integer division truncates: level 45 with scale 100 gives "45%", level 2 with scale
			// 3 gives "66%".
			int percentage = (level * 100) / scale;  
			return percentage + "%"; 
	}

	/**
	 * 获取音量的最大值
	 * 
	 * @param context
	 * @param type
	 *            音量类型
	 * @return 音量级别数量
	 */
	@SuppressWarnings("static-access")
	public static int getMaxVolume(Context context, int type) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(context.AUDIO_SERVICE);
		// type is an AudioManager stream constant such as AudioManager.STREAM_RING; the result is
		// the top index accepted by changeVolume.
		int maxVolume = mAudioManager.getStreamMaxVolume(type);
		return maxVolume;
	}

	/**
	 * 获取当前音量
	 * 
	 * @param context
	 * @param type
	 *            音量类型
	 * @return 当前音量
	 */
	@SuppressWarnings("static-access")
	public static int getCurrentVolume(Context context, int type) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(context.AUDIO_SERVICE);
		int currentVolume = mAudioManager.getStreamVolume(type);
		return currentVolume;
	}

	/**
	 * 修改音量
	 * 
	 * @param context
	 * @param type
	 *            音量类型
	 * @param index
	 *            音量级别
	 */
	public static void changeVolume(Context context, int type, int index) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Service.AUDIO_SERVICE);
		// Flags 0 means no volume panel and no sound; index should lie between 0 and getMaxVolume
		// for the same type.
		mAudioManager.setStreamVolume(type, index, 0);
	}

	/**
	 * 开启或关闭蓝牙
	 * 
	 * @param context
	 * @param isOn
	 *            true 表示打开，false表示关闭
	 */
	public static void changeBluetooth(Context context, boolean isOn) {
		// enable and disable only start the change, and the adapter switches state asynchronously,
		// so getBluetoothState may still report the old state just after this call.
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (isOn) {
			mBtAdapter.enable();
		} else {
			mBtAdapter.disable();
		}
	}

	/**
	 * 获取蓝牙开启状态
	 * 
	 * @return true 表示打开，false表示关闭
	 */
	public static boolean getBluetoothState() {
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBtAdapter.isEnabled();
	}

	/**
	 * 开启或关闭WiFi
	 * 
	 * @param context
	 * @param isOn
	 *            true 表示打开，false表示关闭
	 */
	public static void changeWifi(Context context, boolean isOn) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (isOn) {
			// setWifiEnabled is called only when the state actually has to change, in either
			// direction.
			if(!wifiManager.isWifiEnabled()){
				wifiManager.setWifiEnabled(true);
			}
		} else {
			if(wifiManager.isWifiEnabled()){
				wifiManager.setWifiEnabled(false);
			}
		}
	}

	/**
	 * 获取WiFi开启状态
	 * 
	 * @param context
	 * @return true 表示打开，false表示关闭
	 */
	@SuppressWarnings("static-access")
	public static boolean getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 开启或关闭数据业务
	 * 
	 * @param context
	 * @param isOn
	 *            true 表示打开，false表示关闭
	 */
	@SuppressWarnings("static-access")
	public static void changeData(Context context, boolean isOn) {
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		// If the reflective read fails it reports false, so a request to turn data on always goes
		// on to the set call.
		boolean getMobileDataEnabledState = gprsIsOpenMethod(
				context,"getMobileDataEnabled");
		// 状态不同时设置状态
		if (getMobileDataEnabledState != isOn) {
			setGprsEnabled
					("setMobileDataEnabled",isOn,mCM);

		}
	}

	// 调用系统类里面的Mehod
	public static boolean gprsIsOpenMethod(Context context,String methodName) {
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		Class cmClass = mCM.getClass();
		// Null parameter types and null arguments select and call the method that takes no
		// parameters.
		Class[] argClasses = null;
		Object[] argObject = null;

		Boolean isOpen = false;
		try {
			Method method = cmClass.getMethod(methodName, argClasses);

			isOpen = (Boolean) method.invoke(mCM, argObject);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return isOpen;
	}

	private static void setGprsEnabled(String methodName, boolean isEnable,ConnectivityManager mCM) {
		Class cmClass = mCM.getClass();
		Class[] argClasses = new Class[1];
		// The lookup must use the primitive boolean.class to match a boolean parameter; invoke
		// unboxes the autoboxed isEnable for the call.
		argClasses[0] = boolean.class;

		try {
			Method method = cmClass.getMethod(methodName, argClasses);
			// Exceptions, including a missing method, are only printed, so the caller cannot tell
			// whether the change was made.
			method.invoke(mCM, isEnable);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 设定屏幕亮度
	 * 
	 * @param context
	 * @param value
	 *            屏幕亮度
	 */
	public static void changeBright(Context context, int value) {
		// ScreenLight is switched from mode 1 to mode 0 before the value is saved; in mode 0 the
		// value is saved directly.
		if (ScreenLight.getScreenMode(context) == 1) {
			ScreenLight.setScreenMode(0, context);
		}
		ScreenLight.saveScreenBrightness(value, context);
	}
}

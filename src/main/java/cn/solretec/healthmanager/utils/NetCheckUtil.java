/*
 * Maps the active network reported by ConnectivityManager to one of the int constants below, and
 * checkNet reduces that to available or not. A missing network, or one neither connected nor
 * connecting, gives NETWORK_TYPE_MOBILE_NONE. Wi-Fi gives NETWORK_TYPE_WIFI, and mobile networks
 * are split by subtype into 2G, 3G, 4G or other.
 */
package cn.solretec.healthmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 判断网络连接情况
 */
public class NetCheckUtil {

	/**
	 * Returned when there is no usable network; checkNet compares against this value alone.
	 */
	public static final int NETWORK_TYPE_MOBILE_NONE = -1;
	
	// =================== Wifi连接 ===================
	public static final int NETWORK_TYPE_WIFI = 1;
	// =================== 移动网络连接 ===================
	public static final int NETWORK_TYPE_MOBILE_OTHER = 20;
	/**
	 * The values 21 to 23 grade known mobile subtypes, while 20 covers every mobile subtype that
	 * getNetType does not list.
	 */
	public static final int NETWORK_TYPE_MOBILE_2G = 21;
	public static final int NETWORK_TYPE_MOBILE_3G = 22;
	public static final int NETWORK_TYPE_MOBILE_4G = 23;

	/**
	 * 检测网络连接是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		// A network that is still connecting also counts as available, since getNetType returns
		// NONE only when isConnectedOrConnecting is false.
		return (getNetType(context) != NETWORK_TYPE_MOBILE_NONE);
	}

	/**
	 * 判断手机当前网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetType(Context context) {
		// Starts as OTHER, so an active network that is neither Wi-Fi nor mobile, such as
		// Ethernet, is also reported as NETWORK_TYPE_MOBILE_OTHER.
		int connectType = NETWORK_TYPE_MOBILE_OTHER;
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (activNetworkInfo == null || !activNetworkInfo.isConnectedOrConnecting()) {
			// =================== 无网络连接 ===================
			connectType = NETWORK_TYPE_MOBILE_NONE;
		} else {
			// =================== Wifi连接  ===================
			if (activNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // Wifi连接状态
				connectType = NETWORK_TYPE_WIFI;
			}else if (activNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 移动网络连接状态
				// Subtypes missing from the cases below, for example NETWORK_TYPE_UNKNOWN, fall to
				// default and give OTHER.
				switch (activNetworkInfo.getSubtype()) { // 获取网络子类型
				case TelephonyManager.NETWORK_TYPE_GPRS: // 2G(GPRS)
				case TelephonyManager.NETWORK_TYPE_EDGE: // 2G(EDGE)
				case TelephonyManager.NETWORK_TYPE_CDMA: // 2G(CDMA)
					connectType = NETWORK_TYPE_MOBILE_2G;
					break;
		
				case TelephonyManager.NETWORK_TYPE_HSUPA:// 3G (HSUPA)
				case TelephonyManager.NETWORK_TYPE_EVDO_B:// 3G (EvDo rev B)
				case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G (HSDPA)
				case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G (HSPA+)
				case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G (EvDo rev. A)
				case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G (EvDo rev. 0)
				case TelephonyManager.NETWORK_TYPE_UMTS: // 3G (UMTS)
					connectType = NETWORK_TYPE_MOBILE_3G; // 3G
					break;
		
				case TelephonyManager.NETWORK_TYPE_LTE: // 4G(LTE)
					connectType = NETWORK_TYPE_MOBILE_4G; // 4G
					break;
		
				default:
					connectType = NETWORK_TYPE_MOBILE_OTHER;
					break;
				}
			} 
		}
		return connectType;
	}

}

/*
 * Holds device details: channel, device ID, MAC, runtime, type, IP, OS version and product
 * version, plus two fixed product codes. The fixed codes are final and set at declaration, so
 * every instance carries the same values and no setter can change them; the other fields start
 * null until set.
 */
package cn.solretec.healthmanager.bean;

/*
 * 设备信息
 */
public class UserDeviceInfo {

	/**
	 * Public final instance fields, not static, so each object holds its own copy and they are
	 * read directly as fields since no getters exist.
	 */
	public final String ProductID = "001";
	public final String ProductOSType = "01";

	private String ChannelID;
	private String DeviceID;
	private String DeviceMac;
	private String DeviceRuntime;
	private String DeviceType;
	/**
	 * Stored as a string with no format check, so any text the caller supplies is kept.
	 */
	private String IP;
	private String ProductOSVersion;
	private String ProductVersion;


	public String getDeviceRuntime() {
		return DeviceRuntime;
	}

	public void setDeviceRuntime(String deviceRuntime) {
		DeviceRuntime = deviceRuntime;
	}
	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getChannelID() {
		return ChannelID;
	}

	public void setChannelID(String channelID) {
		ChannelID = channelID;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getProductVersion() {
		return ProductVersion;
	}

	public void setProductVersion(String productVersion) {
		ProductVersion = productVersion;
	}

	public String getProductOSVersion() {
		return ProductOSVersion;
	}

	public void setProductOSVersion(String productOSVersion) {
		ProductOSVersion = productOSVersion;
	}

	public String getDeviceMac() {
		return DeviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		DeviceMac = deviceMac;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}
}

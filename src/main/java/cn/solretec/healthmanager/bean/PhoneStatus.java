/*
 * Holds a snapshot of phone state: battery power, Bluetooth, Wi-Fi and GPRS switches, current and
 * maximum levels for ring, call and media volume, and screen brightness. It implements
 * Serializable, and every field is a primitive or a String, so a filled instance can go through
 * Java object serialization as a whole.
 */
package cn.solretec.healthmanager.bean;

import java.io.Serializable;

/**
 * @ClassName: PhoneStatus
 * @Description:手机状态 
 * 
 */
public class PhoneStatus implements Serializable{

	/**
	 * Power is kept as a string while the volumes are ints, so callers parse or format it
	 * themselves.
	 */
	private String power; // 电量 @string
	private boolean bluetooth; // 蓝牙状态开关 false关闭 true开启
	private boolean wifi; // wifi开关状态
	private boolean gprs; // GPRS状态
	/**
	 * Each volume has a maximum and a current value, and nothing here keeps current within 0 to
	 * the maximum; a caller computing a ratio such as 5 of 7 must guard against a maximum of 0,
	 * which makes integer division throw.
	 */
	private int maxRingVolume; // 最大铃声音量 @int
	private int currentRingVolume; // 当前铃声音量 @int
	private int maxVoiceVolume; // 最大通话音量 @int
	private int currentVoiceVolume; // 当前通话音量 @int
	private int maxMediaVolume; // 最大多媒体音量 @int
	private int currentMediaVolume; // 当前多媒体音量 @int
	/**
	 * Brightness has no matching maximum field, so its range depends on whoever fills it.
	 */
	private int currentScreenLight; // 当前屏幕亮度 @int

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public boolean isBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(boolean bluetooth) {
		this.bluetooth = bluetooth;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	public boolean isGprs() {
		return gprs;
	}

	public void setGprs(boolean gprs) {
		this.gprs = gprs;
	}

	public int getMaxRingVolume() {
		return maxRingVolume;
	}

	public void setMaxRingVolume(int maxRingVolume) {
		this.maxRingVolume = maxRingVolume;
	}

	public int getCurrentRingVolume() {
		return currentRingVolume;
	}

	public void setCurrentRingVolume(int currentRingVolume) {
		this.currentRingVolume = currentRingVolume;
	}

	public int getMaxVoiceVolume() {
		return maxVoiceVolume;
	}

	public void setMaxVoiceVolume(int maxVoiceVolume) {
		this.maxVoiceVolume = maxVoiceVolume;
	}

	public int getCurrentVoiceVolume() {
		return currentVoiceVolume;
	}

	public void setCurrentVoiceVolume(int currentVoiceVolume) {
		this.currentVoiceVolume = currentVoiceVolume;
	}

	public int getMaxMediaVolume() {
		return maxMediaVolume;
	}

	public void setMaxMediaVolume(int maxMediaVolume) {
		this.maxMediaVolume = maxMediaVolume;
	}

	public int getCurrentMediaVolume() {
		return currentMediaVolume;
	}

	public void setCurrentMediaVolume(int currentMediaVolume) {
		this.currentMediaVolume = currentMediaVolume;
	}

	public int getCurrentScreenLight() {
		return currentScreenLight;
	}

	public void setCurrentScreenLight(int currentScreenLight) {
		this.currentScreenLight = currentScreenLight;
	}

}

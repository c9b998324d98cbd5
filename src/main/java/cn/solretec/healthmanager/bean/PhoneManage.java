/*
 * Carries one remote phone-management command: its id, the device type, sender and receiver each
 * by UUID and phone number, and the phone's status. Being Serializable, it can be put into an
 * Intent or Bundle.
 */
package cn.solretec.healthmanager.bean;

import java.io.Serializable;

/**
 * 远程手机管理命令, sent as JSON to the managed phone and answered in the same form.
 */
public class PhoneManage implements Serializable {
	/**
	 * Selects the command; the codes are not defined in this class.
	 */
	private int commandId;
	private String deviceType;
	private String fromUUID;
	private String toUUID;
	private String fromPhoneNum;
	private String toPhoneNum;
	/**
	 * Java serialization of this object also requires PhoneStatus to be Serializable.
	 */
	private PhoneStatus phoneStatus;

	public int getCommandId() {
		return commandId;
	}
	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getFromUUID() {
		return fromUUID;
	}
	public void setFromUUID(String fromUUID) {
		this.fromUUID = fromUUID;
	}
	public String getToUUID() {
		return toUUID;
	}
	public void setToUUID(String toUUID) {
		this.toUUID = toUUID;
	}
	public String getFromPhoneNum() {
		return fromPhoneNum;
	}
	public void setFromPhoneNum(String fromPhoneNum) {
		this.fromPhoneNum = fromPhoneNum;
	}
	public String getToPhoneNum() {
		return toPhoneNum;
	}
	public void setToPhoneNum(String toPhoneNum) {
		this.toPhoneNum = toPhoneNum;
	}
	public PhoneStatus getPhoneStatus() {
		return phoneStatus;
	}
	public void setPhoneStatus(PhoneStatus phoneStatus) {
		this.phoneStatus = phoneStatus;
	}
}

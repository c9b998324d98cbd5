/*
 * Holds reminder settings: reminder ways, frequency, on/off switch and an auto-authorize-modify
 * setting, each as a string with plain accessors and no default, so each is null until set.
 */
package cn.solretec.healthmanager.bean;

public class ConfigInfo{
	private String RemaindWays;
	private String RemindFrequency;
	private String AutoAuthorizeModify;
	/**
	 * Switches are strings rather than booleans, so the on/off encoding is whatever callers agree
	 * to store.
	 */
	private String RemindSwitch;
	
	public String getRemindSwitch() {
		return RemindSwitch;
	}
	public void setRemindSwitch(String remindSwitch) {
		RemindSwitch = remindSwitch;
	}
	public String getAutoAuthorizeModify() {
		return AutoAuthorizeModify;
	}
	public void setAutoAuthorizeModify(String autoAuthorizeModify) {
		AutoAuthorizeModify = autoAuthorizeModify;
	}
	public String getRemindFrequency() {
		return RemindFrequency;
	}
	public void setRemindFrequency(String remindFrequency) {
		RemindFrequency = remindFrequency;
	}
	public String getRemaindWays() {
		return RemaindWays;
	}
	public void setRemaindWays(String remaindWays) {
		RemaindWays = remaindWays;
	}

}

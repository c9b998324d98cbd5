/*
 * Holds client upgrade data: total seconds, URL, channel ID and a key string, all stored as
 * strings with plain accessors and no checks.
 */
package cn.solretec.healthmanager.bean;

//升级信息
public class ClientUpdateInfo {
	/**
	 * Stored as a string, so callers must parse it before using it as a number.
	 */
	private String TOTOL_SECONDS;
	private String URL;
	private String channelId;
	private String UMENGKEY;
	public String getUMENGKEY() {
		return UMENGKEY;
	}
	public void setUMENGKEY(String uMENGKEY) {
		UMENGKEY = uMENGKEY;
	}
	/**
	 * Does nothing beyond the implicit constructor, so every field starts null.
	 */
	public ClientUpdateInfo(){
		super();
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getTOTOL_SECONDS() {
		return TOTOL_SECONDS;
	}
	public void setTOTOL_SECONDS(String tOTOL_SECONDS) {
		TOTOL_SECONDS = tOTOL_SECONDS;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
}

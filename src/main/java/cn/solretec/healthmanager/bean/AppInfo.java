/*
 * Holds one app listing: ID, name, description, download URL, size and image URL. Each is a string
 * read and written through plain accessors with no validation or default, so each stays null until
 * it is set.
 */
package cn.solretec.healthmanager.bean;

public class AppInfo {
	private String AppSize;
	private String ImageUrl;
    /**
     * AppSize is a string, so any unit or number format is whatever the caller stored.
     */
    public String getAppSize() {
		return AppSize;
	}
	public void setAppSize(String appSize) {
		AppSize = appSize;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	private String AppID;
	private String AppName;
	private String AppDescribe;
	private String DownloadUrl;
	public String getAppID() {
		return AppID;
	}
	public void setAppID(String appID) {
		AppID = appID;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppDescribe() {
		return AppDescribe;
	}
	public void setAppDescribe(String appDescribe) {
		AppDescribe = appDescribe;
	}
	public String getDownloadUrl() {
		return DownloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}
}

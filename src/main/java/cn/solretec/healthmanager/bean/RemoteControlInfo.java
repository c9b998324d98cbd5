/*
 * Holds one remote-control target: a contact phone, a UUID string and the authorized user's ID.
 * The fields are public and also have accessors, so both paths read and write the same values.
 */
package cn.solretec.healthmanager.bean;

public class RemoteControlInfo {
	public String mobilePhone;	//紧急联系人联系方式
	public String UUID;
	public int userID;			//被授权人ID
	
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String uUID) {
		UUID = uUID;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}

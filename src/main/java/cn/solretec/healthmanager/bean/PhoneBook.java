/*
 * Holds one contact entry for a user: name, phone, an emergency flag, last update time and a
 * deleted flag. It can be built empty and filled by setters, or built with five values in one
 * call.
 */
package cn.solretec.healthmanager.bean;

public class PhoneBook {
	private int UserID;
	private String ContactName;//紧急联系人姓名
	private String ContactPhone; //紧急联系人联系方式
	private int EnergyFlag; //是否是紧急联系人标志
	private String UpdateLatestTime;
	private int DeletedFlag;
	
	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	
	public PhoneBook() {
		super();
	}
	
	/**
	 * Sets every field except UserID, which stays 0 until setUserID is called. The argument order
	 * is name, phone, emergency flag, update time, deleted flag, as in new PhoneBook(name, phone,
	 * 1, time, 0).
	 */
	public PhoneBook(String name, String phonenum, int isEngy,
			String updatetime, int delete) {
		super();
		this.ContactName = name;
		this.ContactPhone = phonenum;
		this.EnergyFlag = isEngy;
		this.UpdateLatestTime = updatetime;
		this.DeletedFlag = delete;
	}

	public int getDeletedFlag() {
		return DeletedFlag;
	}

	public void setDeletedFlag(int deleteEnergyFlag) {
		this.DeletedFlag = deleteEnergyFlag;
	}

	public String getUpdateLatestTime() {
		return UpdateLatestTime;
	}

	public void setUpdateLatestTime(String updateLatestTime) {
		this.UpdateLatestTime = updateLatestTime;
	}

	public String getContactName() {
		return ContactName;
	}
	public void setContactName(String name) {
		this.ContactName = name;
	}
	public String getContactPhone() {
		return ContactPhone;
	}
	public void setContactPhone(String phoneNum) {
		this.ContactPhone = phoneNum;
	}
	public int getEnergyFlag() {
		return EnergyFlag;
	}
	public void setEnergyFlag(int isEmergency) {
		this.EnergyFlag = isEmergency;
	}
}

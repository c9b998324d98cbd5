/*
 * Holds one temporary authorizer record: an int UserID plus phone, create time, launch flag,
 * status and name strings. The field names keep the capitalisation of the keys listed in the block
 * comment below, and every value is stored as given without checks.
 */
package cn.solretec.healthmanager.bean;

//临时授权人信息
public class AutorTempInfo {
	/*
	 * "UserID"//授权人ID，用户基本信息中的UserID 
	 * "CreateTime"//发起申请时间
	 * "MobilePhone"//临时授权人联系方式 
	 * "LanchFlag"//发起标志位
	 * "Status"//处理标记
	 * "HisName"//被授权用户的His_Name
	 */
	private int UserID;
	/**
	 * The phone is kept as a string, so leading zeros or a plus sign survive exactly as entered.
	 */
	private String MobilePhone;
	private String CreateTime;
	private String LanchFlag;
	private String Status;
	private String HisName;

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	public String getLanchFlag() {
		return LanchFlag;
	}

	public void setLanchFlag(String lanchFlag) {
		LanchFlag = lanchFlag;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getHisName() {
		return HisName;
	}

	public void setHisName(String hisName) {
		HisName = hisName;
	}
}

/*
 * Holds one authorization record between two users: the authorizer's ID and phone, a nickname, the
 * authorized user's ID, the permission limit, apply time, status and launch flag. Unlike
 * ApplyConcernInfo, Limit has no default here and starts null, so callers must set it or handle
 * null.
 */
package cn.solretec.healthmanager.bean;

public class UserAuthorInfo {

	private int UserID;						//授权人id
	private String MobilePhone;				//授权人联系方式
	private String HisName; 				//用户昵称
	private int AuthorizerID;				//被授权人id
	/**
	 * A string, so checks against a value such as "0" must use equals, and a null Limit must be
	 * tested first.
	 */
	private String Limit;					//授权人权限
	private String ApplyTime;				//申请时间 
	private String Status;					//申请处理状态
	private String LanchFlag;				//申请标记
	
	public String getLanchFlag() {
		return LanchFlag;
	}

	public void setLanchFlag(String lanchFlag) {
		LanchFlag = lanchFlag;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getHisName() {
		return HisName;
	}

	public void setHisName(String hisName) {
		HisName = hisName;
	}
	public int getAuthorizerID() {
		return AuthorizerID;
	}

	public void setAuthorizerID(int authorizerID) {
		AuthorizerID = authorizerID;
	}

	public String getLimit() {
		return Limit;
	}

	public void setLimit(String limit) {
		Limit = limit;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getApplyTime() {
		return ApplyTime;
	}

	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.MobilePhone = mobilePhone;
	}

}

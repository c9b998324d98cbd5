/*
 * Holds one authorization application: user and authorizer IDs as ints, and the name, status,
 * apply time, limit and launch flag as strings. Only Limit has a default, so the IDs start at 0
 * and the other strings start null until set.
 */
package cn.solretec.healthmanager.bean;

//临时添加授权
public class ApplyConcernInfo {

	private int UserID;
	private int AuthorizerID;
	private String HisName;
	private String Status;
	private String ApplyTime;
	/**
	 * Every new instance already carries the string "0" here unless setLimit replaces it; it is a
	 * string, not a number, so compare it with equals.
	 */
	private String Limit = "0";//0 申请授权
	private String LanchFlag;//添加标志

	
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

	public String getHisName() {
		return HisName;
	}

	public void setHisName(String hisName) {
		HisName = hisName;
	}
}

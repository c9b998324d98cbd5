/*
 * Holds one push rule for a user: type, index, high and low limits, on/off state, push time,
 * repeat cycle and times, plus the IDs of the user and the contact who set it. Limits and state
 * are strings, so any numeric comparison needs parsing by the caller, and no field is checked or
 * defaulted here.
 */
package cn.solretec.healthmanager.bean;

/*"RuleID"						//规则索引，修改时候需要回传
"TypeID"					//推送消息内容（归类，如“健康”，“天气”，“提醒”等）
"IndexID"					//规则id
"ValueHigh"				//规则上限值 （可数值化的数据，包括指标、天气、温度等）
"ValueLow"				//规则下限值
"UserID"					//被设置用户的UserID
"SetUserID"				//紧急联系人的UserID，可为空
"State"							//开关 1=“开”；0=:“关”
"PushTime"			//推送时间
"RepeatCycle"					//推送的周期
"Times"							//推送的周期的倍数或时间
*/
public class RemoteSettingConfig {
	private String TypeID;//推送消息内容（归类，如“健康”，“天气”，“提醒”等）
	private String IndexID;//规则id
	private int UserID;//被设置用户的UserID
	/**
	 * A primitive int, so it cannot be empty; an unset contact reads as 0.
	 */
	private int SetUserID;//紧急联系人的UserID
	private String ValueHigh;//规则上限值 （可数值化的数据，包括指标、天气、温度等）
	private String ValueLow;//规则下限值
	private String State;//开关 1=“开”；0=:“关”
	private String PushTime;//推送时间
	/**
	 * These three are boxed Integers and start null, unlike the int user IDs which start at 0;
	 * unboxing an unset one into an int throws NullPointerException.
	 */
	private Integer RuleID;
	private Integer RepeatCycle;
	private Integer Times;
	
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public int getSetUserID() {
		return SetUserID;
	}
	public void setSetUserID(int setUserID) {
		SetUserID = setUserID;
	}
	public String getTypeID() {
		return TypeID;
	}
	public void setTypeID(String typeID) {
		TypeID = typeID;
	}
	public String getIndexID() {
		return IndexID;
	}
	public void setIndexID(String indexID) {
		IndexID = indexID;
	}
	public String getValueHigh() {
		return ValueHigh;
	}
	public void setValueHigh(String valueHigh) {
		ValueHigh = valueHigh;
	}
	public String getValueLow() {
		return ValueLow;
	}
	public void setValueLow(String valueLow) {
		ValueLow = valueLow;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getPushTime() {
		return PushTime;
	}
	public void setPushTime(String pushTime) {
		PushTime = pushTime;
	}
	public Integer getRuleID() {
		return RuleID;
	}
	public void setRuleID(Integer ruleID) {
		RuleID = ruleID;
	}
	public Integer getRepeatCycle() {
		return RepeatCycle;
	}
	public void setRepeatCycle(Integer repeatCycle) {
		RepeatCycle = repeatCycle;
	}
	public Integer getTimes() {
		return Times;
	}
	public void setTimes(Integer times) {
		Times = times;
	}
}

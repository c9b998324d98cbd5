/*
 * Holds one reminder's settings, which are stored as JSON text. The seven-argument constructor
 * delegates the shared fields to the five-argument one and then adds medicine name and dosage;
 * measureName and otherRemindName are set only through setters. cycleWeeks and cycleMonths start
 * as empty lists, while remindTimes and remindTimeStateMap stay null unless given.
 */
package cn.solretec.healthmanager.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提醒配置信息, kept as JSON in tbRemind.remindconfiginfo. Dates are "yyyy-MM-dd", times "HH:mm";
 * cycle "0" once, "1" daily, "2" weekly (cycleWeeks "1".."7"), "3" monthly (cycleMonths "1".."31").
 * remindTimes holds the enabled times, remindTimeStateMap each slot's {state, time}.
 */
public class RemindConfigInfo {
	private String medicineName;
	private String medicineDosage;
	private String measureName;
	private String otherRemindName;
	private String beginTime;
	private String endTime;
	private String cycle;
	/**
	 * Stored as passed, not copied, so later changes to the caller's list show up here.
	 */
	private List<String> remindTimes;
	/**
	 * Start empty so a weekly or monthly cycle can be filled with add without a null check; a
	 * setter can still replace them with null.
	 */
	private List<String> cycleWeeks = new ArrayList<String>();
	private List<String> cycleMonths = new ArrayList<String>();
	/**
	 * Each value pairs a slot's state with its time, in that order.
	 */
	private Map<String, String[]> remindTimeStateMap;
	private String remarks;

	/**
	 * Leaves everything but the two cycle lists null, for building an object field by field
	 * through setters.
	 */
	public RemindConfigInfo() {
	}

	public RemindConfigInfo(String medicineName, String medicineDosage, String beginTime,
			String endTime, String cycle, List<String> remindTimes, String remarks) {
		// Delegation must come first in a constructor, so the medicine fields are set after the
		// shared ones.
		this(beginTime, endTime, cycle, remindTimes, remarks);
		this.medicineName = medicineName;
		this.medicineDosage = medicineDosage;
	}

	public RemindConfigInfo(String beginTime, String endTime, String cycle,
			List<String> remindTimes, String remarks) {
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.cycle = cycle;
		this.remindTimes = remindTimes;
		this.remarks = remarks;
	}

	public String getMedicineName() {
		return medicineName;
	}
	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}
	public String getMedicineDosage() {
		return medicineDosage;
	}
	public void setMedicineDosage(String medicineDosage) {
		this.medicineDosage = medicineDosage;
	}
	public String getMeasureName() {
		return measureName;
	}
	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}
	public String getOtherRemindName() {
		return otherRemindName;
	}
	public void setOtherRemindName(String otherRemindName) {
		this.otherRemindName = otherRemindName;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getCycle() {
		return cycle;
	}
	public void setCycle(String cycle) {
		this.cycle = cycle;
	}
	public List<String> getRemindTimes() {
		return remindTimes;
	}
	public void setRemindTimes(List<String> remindTimes) {
		this.remindTimes = remindTimes;
	}
	public List<String> getCycleWeeks() {
		return cycleWeeks;
	}
	public void setCycleWeeks(List<String> cycleWeeks) {
		this.cycleWeeks = cycleWeeks;
	}
	public List<String> getCycleMonths() {
		return cycleMonths;
	}
	public void setCycleMonths(List<String> cycleMonths) {
		this.cycleMonths = cycleMonths;
	}
	public Map<String, String[]> getRemindTimeStateMap() {
		return remindTimeStateMap;
	}
	public void setRemindTimeStateMap(Map<String, String[]> remindTimeStateMap) {
		this.remindTimeStateMap = remindTimeStateMap;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}

/*
 * One reminder record. The settings stay as JSON text in remindConfigInfo, so readers parse it
 * into a RemindConfigInfo and writers serialize one before calling the setter. Being Serializable,
 * a record can travel in an Intent or Bundle.
 */
package cn.solretec.healthmanager.bean;

import java.io.Serializable;

/**
 * 提醒信息, one row of tbRemind. remindConfigInfo holds a RemindConfigInfo as JSON text.
 */
public class RemindInfo implements Serializable {
	/**
	 * Two identifiers: the int id and the text remindId; this class does not tie one to the other.
	 */
	private int id;
	private int userId;
	private String remindId;
	private String operId;
	private String remindName;
	private String typeId;
	/**
	 * state and deleteFlag are text codes whose values are not defined here.
	 */
	private String state;
	private String deleteFlag;
	/**
	 * Null until set, so a reader must check before parsing.
	 */
	private String remindConfigInfo;
	private String lastUpdateTime;
	/**
	 * Two file locations kept apart; either is null until set.
	 */
	private String fileAddress;
	private String fileLocalAddress;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getRemindId() {
		return remindId;
	}
	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}
	public String getOperId() {
		return operId;
	}
	public void setOperId(String operId) {
		this.operId = operId;
	}
	public String getRemindName() {
		return remindName;
	}
	public void setRemindName(String remindName) {
		this.remindName = remindName;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	public String getRemindConfigInfo() {
		return remindConfigInfo;
	}
	public void setRemindConfigInfo(String remindConfigInfo) {
		this.remindConfigInfo = remindConfigInfo;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public String getFileAddress() {
		return fileAddress;
	}
	public void setFileAddress(String fileAddress) {
		this.fileAddress = fileAddress;
	}
	public String getFileLocalAddress() {
		return fileLocalAddress;
	}
	public void setFileLocalAddress(String fileLocalAddress) {
		this.fileLocalAddress = fileLocalAddress;
	}
}

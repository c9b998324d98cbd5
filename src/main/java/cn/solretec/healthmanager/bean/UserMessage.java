/*
 * Holds one message entry: an id, a title, a begin date, an orientation, a sequence number, its
 * contents, a group id and an integer flag. It implements Serializable, so an instance can be
 * written to and read back from an object stream.
 */
package cn.solretec.healthmanager.bean;

import java.io.Serializable;

public class UserMessage implements Serializable {
	/**
	 * Pins the serialization version. Changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The only numeric field. It reads 0 until setNewFlag is called.
	 */
	private int newFlag;
	private String Id;
	private String Title;
	/**
	 * Kept as a String, so any date format passes through unparsed.
	 */
	private String BeginDate; // 发布日期
	private String Orientation;
	private String Sequencenumber;
	private String Contents;
	private String  GroupID;
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public int getNewFlag() {
		return newFlag;
	}
	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}
	public String getTitle() {
		return Title;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getOrientation() {
		return Orientation;
	}
	public void setOrientation(String orientation) {
		Orientation = orientation;
	}
	public String getSequencenumber() {
		return Sequencenumber;
	}
	public void setSequencenumber(String sequencenumber) {
		Sequencenumber = sequencenumber;
	}
	public String getContents() {
		return Contents;
	}
	public void setContents(String contents) {
		Contents = contents;
	}
	public String getGroupID() {
		return GroupID;
	}
	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

}

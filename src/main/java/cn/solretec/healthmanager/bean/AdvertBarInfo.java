/*
 * Holds one advert bar entry: an integer ID plus title, orientation, begin date and image URL, all
 * kept as plain strings with getters and setters and no checks, so each string starts null.
 */
package cn.solretec.healthmanager.bean;

public class AdvertBarInfo {
	private int ID;
	private String Title;
	private String Orientation;
	private String BeginDate;
	private String imageUrl;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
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

	
	public String getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The parameter has the same name as the field, so this. is needed; without it the assignment
	 * would only change the parameter and the field would stay null.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}

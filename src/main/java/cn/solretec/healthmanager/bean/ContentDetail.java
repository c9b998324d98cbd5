/*
 * Holds one content item in detail: integer ID, title, orientation and its type ID, update time,
 * body text, and image URLs for a general image, a thumbnail and Android, iOS and pad variants.
 * Every field is stored as given with no checks. The class never chooses among the image URLs; the
 * caller decides which one to show and must handle any that are null.
 */
package cn.solretec.healthmanager.bean;

public class ContentDetail {
	private int ID;
	private String Title;
	private String Orientation;
	/**
	 * A string even though it names an ID, unlike the int ID field, so comparisons must use
	 * equals.
	 */
	private String OrientationTypeID;
	private String UpdateTime;
	private String imageUrl;
	/**
	 * The body is held as one string and stored unchanged; any markup in it is neither parsed nor
	 * escaped here.
	 */
	private String Contents;
	private String thumbnailImageUrl;
	/**
	 * The image fields are independent of each other; setting one leaves the rest null.
	 */
	private String andriodImageUrl;
	private String IOSImageUrl;
	private String padImageUrl;

	public String getAndriodImageUrl() {
		return andriodImageUrl;
	}

	public void setAndriodImageUrl(String andriodImageUrl) {
		this.andriodImageUrl = andriodImageUrl;
	}

	public String getIOSImageUrl() {
		return IOSImageUrl;
	}

	public void setIOSImageUrl(String iOSImageUrl) {
		IOSImageUrl = iOSImageUrl;
	}

	public String getPadImageUrl() {
		return padImageUrl;
	}

	public void setPadImageUrl(String padImageUrl) {
		this.padImageUrl = padImageUrl;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}


	public String getOrientation() {
		return Orientation;
	}

	public void setOrientation(String orientation) {
		Orientation = orientation;
	}

	public String getOrientationTypeID() {
		return OrientationTypeID;
	}

	public void setOrientationTypeID(String orientationTypeID) {
		OrientationTypeID = orientationTypeID;
	}

	public String getTitle() {
		return Title;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContents() {
		return Contents;
	}

	public void setContents(String contents) {
		Contents = contents;
	}
}

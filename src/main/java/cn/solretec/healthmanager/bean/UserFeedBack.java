/*
 * Holds one user feedback report as plain strings: the message text, contact details, product and
 * its version, phone model, OS version, a UID and a feedback category id. Each field has a
 * matching getter and setter, and nothing is checked or converted. A field stays null until its
 * setter is called, except the OS name.
 */
package cn.solretec.healthmanager.bean;

public class UserFeedBack {
	private String Description;
	private String ContactInfo;
	private String Product;
	private String ProductVesion;
	private String PhoneModel;
	/**
	 * Starts as "Android" and has no setter, so every instance returns that value from
	 * getMobilephoneOS.
	 */
	private String MobilephoneOS="Android";
	private String MobilephoneOSVesion;
	private String UID;
	private String FeedBackClsId;
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getContactInfo() {
		return ContactInfo;
	}
	public void setContactInfo(String contactInfo) {
		ContactInfo = contactInfo;
	}
	public String getProduct() {
		return Product;
	}
	public void setProduct(String product) {
		Product = product;
	}
	public String getProductVesion() {
		return ProductVesion;
	}
	public void setProductVesion(String productVesion) {
		ProductVesion = productVesion;
	}
	public String getPhoneModel() {
		return PhoneModel;
	}
	public void setPhoneModel(String phoneModel) {
		PhoneModel = phoneModel;
	}
	public String getMobilephoneOS() {
		return MobilephoneOS;
	}
	public String getMobilephoneOSVesion() {
		return MobilephoneOSVesion;
	}
	public void setMobilephoneOSVesion(String mobilephoneOSVesion) {
		MobilephoneOSVesion = mobilephoneOSVesion;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getFeedBackClsId() {
		return FeedBackClsId;
	}
	public void setFeedBackClsId(String feedBackClsId) {
		FeedBackClsId = feedBackClsId;
	}

}

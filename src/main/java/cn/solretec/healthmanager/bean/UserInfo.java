/*
 * Holds one user's profile. Every field but Appidentification is text, UserID included, unlike the
 * int id LoginActivity parses. Age, Height, Weight and Birthday start as "", so length() and split
 * work on a new record, while the other text fields start null.
 */
package cn.solretec.healthmanager.bean;

import java.io.Serializable;

/**
 * 用户个人信息. Weight, height, age and birthday start empty, so a new record can be
 * measured with length() and split before the user fills them in.
 */
public class UserInfo implements Serializable {
	private String UserID;
	private String UserName;
	private String MobilePhone;
	private String Deviceid;
	private String Email;
	private String NickName;
	/**
	 * The only int field; it is 0 until set.
	 */
	private int Appidentification;
	private String Address;
	private String HomePhone;
	private String Sex;
	/**
	 * A setter given null undoes this default, so callers that split or measure must not pass
	 * null.
	 */
	private String Age = "";
	private String Height = "";
	private String Weight = "";
	/**
	 * On a new record, Birthday.split("-") returns an array holding one empty string, and length()
	 * returns 0.
	 */
	private String Birthday = "";
	/**
	 * Province, city and district are separate text ids, each null until set.
	 */
	private String ProvinceID;
	private String CityID;
	private String DistrictID;
	/**
	 * One text field; this class sets no format for it.
	 */
	private String MedicalHistory;

	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
	public String getDeviceid() {
		return Deviceid;
	}
	public void setDeviceid(String deviceid) {
		Deviceid = deviceid;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public int getAppidentification() {
		return Appidentification;
	}
	public void setAppidentification(int appidentification) {
		Appidentification = appidentification;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getHomePhone() {
		return HomePhone;
	}
	public void setHomePhone(String homePhone) {
		HomePhone = homePhone;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getAge() {
		return Age;
	}
	public void setAge(String age) {
		Age = age;
	}
	public String getHeight() {
		return Height;
	}
	public void setHeight(String height) {
		Height = height;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public String getProvinceID() {
		return ProvinceID;
	}
	public void setProvinceID(String provinceID) {
		ProvinceID = provinceID;
	}
	public String getCityID() {
		return CityID;
	}
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	public String getDistrictID() {
		return DistrictID;
	}
	public void setDistrictID(String districtID) {
		DistrictID = districtID;
	}
	public String getMedicalHistory() {
		return MedicalHistory;
	}
	public void setMedicalHistory(String medicalHistory) {
		MedicalHistory = medicalHistory;
	}
}

/*
 * Adds to AppInfo the fields of an app a child recommends to a parent: download count, a
 * description for each side, package name, and both user ids.
 */
package cn.solretec.healthmanager.bean;

/**
 * 推荐应用: an AppInfo with its download count, descriptions, package and the
 * parent and child it is recommended between.
 */
public class RecommenAppInfo extends AppInfo {
	/**
	 * The download count is kept as text, so sorting or arithmetic needs it parsed first.
	 */
	private String Downloaders;
	private String ChildDescription;
	private String ParentDescription;
	private String PackageName;
	private String ParentsId;
	/**
	 * Both user ids are Strings, unlike the int user id LoginActivity stores.
	 */
	private String ChildrenId;

	public String getDownloaders() {
		return Downloaders;
	}
	public void setDownloaders(String downloaders) {
		Downloaders = downloaders;
	}
	public String getChildDescription() {
		return ChildDescription;
	}
	public void setChildDescription(String childDescription) {
		ChildDescription = childDescription;
	}
	public String getParentDescription() {
		return ParentDescription;
	}
	public void setParentDescription(String parentDescription) {
		ParentDescription = parentDescription;
	}
	public String getPackageName() {
		return PackageName;
	}
	public void setPackageName(String packageName) {
		PackageName = packageName;
	}
	public String getParentsId() {
		return ParentsId;
	}
	public void setParentsId(String parentsId) {
		ParentsId = parentsId;
	}
	public String getChildrenId() {
		return ChildrenId;
	}
	public void setChildrenId(String childrenId) {
		ChildrenId = childrenId;
	}
}

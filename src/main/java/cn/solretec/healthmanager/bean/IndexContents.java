/*
 * One article of the latest list; ChildMainFragment fills it from JSON, shows UpdateTime as MM.dd,
 * Summary as text and PicUrl as the image, and passes ContenId to the detail screen.
 */
package cn.solretec.healthmanager.bean;

/**
 * 首页文章列表项
 */
public class IndexContents {
	private String ContenId;
	private String UpdateTime;
	private String Summary;
	private String PicUrl;

	public String getContenId() {
		return ContenId;
	}
	public void setContenId(String contenId) {
		ContenId = contenId;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
}

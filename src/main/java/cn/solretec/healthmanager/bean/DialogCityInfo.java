package cn.solretec.healthmanager.bean;

/**
 * 省市县选择项: name shown in the picker, desc "省-市-县", pcode the region code.
 */
public class DialogCityInfo {
	private String name;
	private String desc;
	private String pcode;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}

/*
 * Holds one drug record: ID, name and common name, all strings with plain accessors.
 */
package cn.solretec.healthmanager.bean;

public class MedicalInfo {
	/*
	"DrugidID": 药品ID
	"DrugName": 药品名称
	"CommonName": 通用名
	*/	
	private String drugidid;
	/**
	 * Field names are all lower-case while the keys listed above are mixed case.
	 */
	private String drugname;
	private String commonname;
	
	public String getDrugidid() {
		return drugidid;
	}
	public void setDrugidid(String drugidid) {
		this.drugidid = drugidid;
	}
	public String getDrugname() {
		return drugname;
	}
	public void setDrugname(String drugname) {
		this.drugname = drugname;
	}
	public String getCommonname() {
		return commonname;
	}
	public void setCommonname(String commonname) {
		this.commonname = commonname;
	}
}

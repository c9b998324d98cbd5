/*
 * Holds one health measurement: index type ID, description, value and dates, plus a normal flag
 * and a creation date. All accessors are plain field reads and writes, and only createDate has a
 * default.
 */
package cn.solretec.healthmanager.bean;

public class HealthDataInfo {

	private int IndexID;							//指标类型ID 如血压  血糖
	private String IndexName;						//指标值描述 如低血压 高血压 
	/**
	 * A boxed Float, so it can be null; unboxing a null value into a float throws
	 * NullPointerException.
	 */
	private Float IndexValue;						//指标值
	private String BusinessDate;
	private String MeasureTime;						//测量时间
	/**
	 * An int rather than a boolean; this class gives no meaning to its values and sets none
	 * itself.
	 */
	private int isNormal;							//是否正常(不用上传到服务器的字段)
    /**
     * Starts as a fixed timestamp string rather than null, so records sorted by it never meet null
     * unless setCreateDate is given null.
     */
    private String createDate = "1900-01-01 00:00:00";   //用于排序

	public  int getIsNormal() {
		return isNormal;
	}

	public void setIsNormal(int isNormal) {
		this.isNormal = isNormal;
	}

	public  String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getIndexID() {
		return IndexID;
	}

	public void setIndexID(int indexID) {
		IndexID = indexID;
	}

	public String getIndexName() {
		return IndexName;
	}

	public void setIndexName(String indexName) {
		IndexName = indexName;
	}

	public Float getIndexValue() {
		return IndexValue;
	}

	public void setIndexValue(Float indexValue2) {
		IndexValue = indexValue2;
	}

	public String getBusinessDate() {
		return BusinessDate;
	}

	public void setBusinessDate(String businessDate) {
		BusinessDate = businessDate;
	}

	public String getMeasureTime() {
		return MeasureTime;
	}

	public void setMeasureTime(String measureTime) {
		MeasureTime = measureTime;
	}

}

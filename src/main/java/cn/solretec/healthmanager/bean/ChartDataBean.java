/*
 * Holds one point of a health line chart: date, systolic and diastolic pressure, pulse, and
 * fasting and after-meal blood sugar, each paired with a normal flag. All flags start true and
 * bodyState starts at the first entry of MyConst.BODY_STATES, so a point reads as normal until a
 * caller says otherwise. The class never compares a value against any range itself; whoever fills
 * it must set each flag to match its value.
 */
package cn.solretec.healthmanager.bean;

import cn.solretec.healthmanager.MyConst;

/**
 * @Description:用于显示线图 的数据 每个数据对应3个状态（过低，过高，正常）
 * @FileName:ChartDataBean.java
 */
public class ChartDataBean {
	private String date;// 测量日期
	private int high;// 血压高压
	private int low;// 血压低压
	private int plus;// 脉搏
	/**
	 * Sugar values are floats while pressure and pulse are ints, so a reading such as 5.6 keeps
	 * its decimal but a pressure of 120.5 would have to be rounded before setHigh.
	 */
	private float beforeMeal;// 空腹血糖
	private float afterMeal;// 餐后血糖
	/**
	 * Read from MyConst.BODY_STATES when each instance is created, so that array must be non-null
	 * and hold at least one element or construction throws.
	 */
	private String bodyState = MyConst.BODY_STATES[0];// 身体正常体征
	// 血糖空腹和餐后血糖是否正常
	private boolean isSugarBeNormal = true, isSugarAfNormal = true;
	/**
	 * Each flag is independent of the others and of the stored values; setting high to 180 leaves
	 * this flag true until setPressureHighNoarmal(false) is called.
	 */
	private boolean isPressureHighNoarmal = true; // 血压收缩压是否正常
	private boolean isPressureLowNoarmal = true; // 血压舒张压是否正常
	private boolean isPlusNormal = true; // 脉搏是否正常

	public boolean isSugarBeNormal() {
		return isSugarBeNormal;
	}

	public void setSugarBeNormal(boolean isSugarBeNormal) {
		this.isSugarBeNormal = isSugarBeNormal;
	}

	public boolean isSugarAfNormal() {
		return isSugarAfNormal;
	}

	public void setSugarAfNormal(boolean isSugarAfNormal) {
		this.isSugarAfNormal = isSugarAfNormal;
	}

	public boolean isPressureHighNoarmal() {
		return isPressureHighNoarmal;
	}

	public void setPressureHighNoarmal(boolean isPressureHighNoarmal) {
		this.isPressureHighNoarmal = isPressureHighNoarmal;
	}

	public boolean isPressureLowNoarmal() {
		return isPressureLowNoarmal;
	}

	public void setPressureLowNoarmal(boolean isPressureLowNoarmal) {
		this.isPressureLowNoarmal = isPressureLowNoarmal;
	}

	public boolean isPlusNormal() {
		return isPlusNormal;
	}

	public void setPlusNormal(boolean isPlusNormal) {
		this.isPlusNormal = isPlusNormal;
	}

	public String getBodyState() {
		return bodyState;
	}

	public void setBodyState(String bodyState) {
		this.bodyState = bodyState;
	}

	public float getBeforeMeal() {
		return beforeMeal;
	}

	public void setBeforeMeal(float beforeMeal) {
		this.beforeMeal = beforeMeal;
	}

	public float getAfterMeal() {
		return afterMeal;
	}

	public void setAfterMeal(float afterMean) {
		this.afterMeal = afterMean;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public int getPlus() {
		return plus;
	}

	public void setPlus(int plus) {
		this.plus = plus;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}

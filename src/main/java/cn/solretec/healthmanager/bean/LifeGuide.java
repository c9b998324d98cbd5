/*
 * Holds four guide texts for clothing, sport, sun protection and car washing, each a string with
 * plain accessors. Nothing is derived or checked, and each stays null until set.
 */
package cn.solretec.healthmanager.bean;

public class LifeGuide {
	private String clothesGuide; //穿衣指南
	private String sportGuide;	 //运动指南
	private String sunGuide;	 //防晒指南
	private String washGuide;	 //洗车指南
	public String getSunGuide() {
		return sunGuide;
	}
	public void setSunGuide(String sunGuide) {
		this.sunGuide = sunGuide;
	}
	public String getSportGuide() {
		return sportGuide;
	}
	public void setSportGuide(String sportGuide) {
		this.sportGuide = sportGuide;
	}
	public String getClothesGuide() {
		return clothesGuide;
	}
	public void setClothesGuide(String clothesGuide) {
		this.clothesGuide = clothesGuide;
	}
	public String getWashGuide() {
		return washGuide;
	}
	public void setWashGuide(String washGuide) {
		this.washGuide = washGuide;
	}
	
}

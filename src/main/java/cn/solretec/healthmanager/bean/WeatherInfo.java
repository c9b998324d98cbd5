/*
 * Holds one weather snapshot for a city as strings, with no parsing or validation: the name and
 * picture, temperature, condition text and icon id, wind, the air index, and the last update time.
 * Each field has a plain getter and setter, and the life-guide data is held as a nested LifeGuide
 * object.
 */
package cn.solretec.healthmanager.bean;

/**
 * 天气信息实体
 * 
 */
public class WeatherInfo {

	private String cityName; // 城市名称
	private String cityPic; // 城市首页图片

	private String temperature; // 温度
	private String weatherSateDiscrib; // 天气状态描述
	private String weatherSateIconId; // 天气状态图标

	private String windParameter; // 风力参数
	/**
	 * A String, so an empty or non-numeric reading is stored as given.
	 */
	private String pm25; // 空气质量指数

	/**
	 * A separate object reference. It is null until setLifeGuide is called, so callers must check
	 * it before reading its contents.
	 */
	private LifeGuide lifeGuide; // 生活指南
	/**
	 * Kept apart from temperature, and each has its own accessors. Setting one does not change the
	 * other.
	 */
	private String curtemperature;

	/**
	 * Stored as text exactly as supplied. No clock or format is applied here.
	 */
	private String lastUpdateTime; // 数据最近更新的时间

	public String getCurtemperature() {
		return curtemperature;
	}

	public void setCurtemperature(String curtemperature) {
		this.curtemperature = curtemperature;
	}

	public LifeGuide getLifeGuide() {
		return lifeGuide;
	}

	public void setLifeGuide(LifeGuide lifeGuide) {
		this.lifeGuide = lifeGuide;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getWeatherSateIconId() {
		return weatherSateIconId;
	}

	public void setWeatherSateIconId(String weatherSateIconId) {
		this.weatherSateIconId = weatherSateIconId;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWeatherSateDiscrib() {
		return weatherSateDiscrib;
	}

	public void setWeatherSateDiscrib(String weatherSateDiscrib) {
		this.weatherSateDiscrib = weatherSateDiscrib;
	}

	public String getWindParameter() {
		return windParameter;
	}

	public void setWindParameter(String windParameter) {
		this.windParameter = windParameter;
	}

	public String getCityPic() {
		return cityPic;
	}

	public void setCityPic(String cityPic) {
		this.cityPic = cityPic;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}

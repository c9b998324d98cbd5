/*
 * Gathers constants used across the app: the app ids sent to web services, the parameter-name
 * arrays for web calls, content URIs for the health and device-info providers, external-storage
 * folders, and option lists for screens. Each parameter-name array lists names in the order the
 * matching values must be passed.
 */
package cn.solretec.healthmanager;

import android.net.Uri;
import android.os.Environment;

/**
 * 全局常量：应用标识、Web服务参数名、内容提供者URI、存储目录与界面选项
 */
public class MyConst {

	/** 产品标识（版本查询、配置信息） */
	public static final String APP_ID = "001";
	/** 签到、积分、商城等接口使用的应用标识 */
	public static final String APP_ID_SIGN = "002";

	// Web服务参数名
	public static final String[] argNameGetProductVesion = { "AppID" };
	public static final String[] argNameGetCode = { "MobilePhone" };
	/**
	 * Values must follow the same order: phone number first, then the code.
	 */
	public static final String[] argNameSubmitCode = { "MobilePhone", "RandomNumber" };
	public static final String[] argNameForRegist = { "UserInfo" };
	public static final String[] argNameFeedBack = { "FeedBackInfo" };
	/**
	 * Same key spelling that LoginActivity sends for the UserLogin call.
	 */
	public static final String[] getUserIdByAccount_args = { "AcountID" };
	public static final String[] getUserInfo_args = { "UserID" };
	public static final String[] submitUserInfo_args = { "PersonInfo" };
	public static final String[] applyConcern_args = { "LimitInfo" };

	// 内容提供者URI
	private static final String HEALTH_AUTHORITY = "content://cn.solretec.healthmanager.db.HealthDataProvider/";
	public static final Uri HEALTH_DATA_URI = Uri.parse(HEALTH_AUTHORITY + "tbData");
	public static final Uri PHONE_BOOK_URI = Uri.parse(HEALTH_AUTHORITY + "tbPhone");
	public static final Uri MESSAGE_CENTER_URI = Uri.parse(HEALTH_AUTHORITY + "tbMessage");
	public static final Uri REMIND_URI = Uri.parse(HEALTH_AUTHORITY + "tbRemind");
	/**
	 * Authority and path match the single pattern DeviceInfoProvider registers, so its checkUri
	 * accepts this URI but not one with an id appended.
	 */
	public static final Uri DevInfo_URI = Uri
			.parse("content://cn.solretec.healthmanager.db.DeviceInfoProvider/DeviceInfoDB");

	// 外部存储目录（以"/"结尾）
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/healthmanager/cache/";
	/**
	 * Both folders end in "/", so a file name can be appended directly.
	 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/healthmanager/file/";

	/** 身体状况，第一项为正常体征；网格位置p对应指标index_id 6+p */
	public static final String[] BODY_STATES = { "正常", "头晕", "头痛", "乏力", "失眠", "胸闷",
			"心慌", "气短", "咳嗽", "发热", "食欲差", "腿脚浮肿" };

	/** 常见慢性病 */
	public static final String[] DISEASE_ITEMS = { "高血压", "糖尿病", "冠心病", "高血脂", "脑卒中",
			"慢性支气管炎", "关节炎", "骨质疏松" };
}

/*
 * Static helpers used across the app: regex checks for phone, code, password, QQ, email and
 * numeric input; toasts; date comparison; small UI animations; and the health-data rules. isNormal
 * holds the reference range for each data type. getAdviseByData turns one or two readings into a
 * Chinese advice sentence by classifying them with isNormal and phrasing the result through
 * advise. The only mutable shared state is lastClickTime, used for double-click detection.
 * ftpUpload and parseXml wrap Apache Commons Net and the platform XML pull parser.
 */
package cn.solretec.healthmanager.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;

/**
 * 通用工具：输入校验、提示、网络状态、时间比较、健康数据的正常范围与建议、FTP上传等
 */
public class CommonUtil {

	// 健康数据类型，与DataPickChildActivity的ADDTYPE_*一致
	private static final int SUGAR_BEFOREMEAL = 31, SUGAR_AFTERMEAL = 32, PLUS = 33,
			PRESSURE_HIGH = 34, PRESSURE_LOW = 35, SUGAR = 315;

	/**
	 * A single timestamp for the whole app, so a click anywhere counts against the next
	 * isFastDoubleClick call.
	 */
	private static long lastClickTime;

	/** 手机号：1开头，第二位3到9，共11位 */
	public static boolean checkCellPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 固定电话：可带区号，如010-12345678、075512345678、12345678 */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
	}

	/** 短信验证码：4到6位数字 */
	public static boolean isValidateCode(String code) {
		return code != null && code.matches("\\d{4,6}");
	}

	/** 密码：6到16位字母、数字或下划线 */
	public static boolean isValidatePasswd(String passwd) {
		return passwd != null && passwd.matches("\\w{6,16}");
	}

	/** QQ号：5到11位数字，不以0开头 */
	public static boolean isValidQQ(String qq) {
		return qq != null && qq.matches("[1-9]\\d{4,10}");
	}

	public static boolean isValidEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 整数或小数 */
	public static boolean isNumeric(String str) {
		// Allows no sign and no leading dot: "5.6" and "12" pass, while ".5" and "-3" fail.
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	public static void showToast(String text, int duration) {
		// Uses the application context, so callers without a Context can still show a toast.
		showToast(text, duration, HealthApplication.getInstance());
	}

	public static void showToast(String text, int duration, Context context) {
		Toast.makeText(context, text, duration).show();
	}

	/** 网络是否连接（同NetCheckUtil.checkNet）；context为null（如Fragment尚未依附Activity）时用应用的Context */
	public static boolean isNetConnected(Context context) {
		return NetCheckUtil.checkNet(context != null ? context : HealthApplication.getInstance());
	}

	/** 读取AndroidManifest中application下的meta-data，没有时返回null */
	public static String getMetaValue(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 把一个对象装入列表（提交时转为JSON数组） */
	public static <T> List<T> builtList(T object) {
		List<T> list = new ArrayList<T>();
		list.add(object);
		return list;
	}

	/** 比较"yyyy-MM-dd HH:mm:ss"格式的时间，a不早于b时返回值>=0 */
	public static int timeCompare(String a, String b) {
		return compare(a, b, "yyyy-MM-dd HH:mm:ss");
	}

	/** 比较"yyyy-MM-dd"格式的日期，a不早于b时返回值>=0 */
	public static int dateCompare(String a, String b) {
		return compare(a, b, "yyyy-MM-dd");
	}

	/** 无法解析的时间按相同处理 */
	private static int compare(String a, String b, String pattern) {
		Date dateA = MyDateUtils.parseDate(a, pattern);
		Date dateB = MyDateUtils.parseDate(b, pattern);
		// Otherwise returns the sign of Date.compareTo, which is negative when a is earlier.
		return dateA == null || dateB == null ? 0 : dateA.compareTo(dateB);
	}

	/** 所在月份的第一天和最后一天（yyyy-MM-dd） */
	public static String[] getYearMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String start = DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd");
		// The last day comes from getActualMaximum, so a 30-day month ends on 30 and February's
		// end follows leap years.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new String[] { start, DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd") };
	}

	public static void closeKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 直接拨打电话 */
	public static void makeAcall(String num, Context context) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
		// ACTION_CALL dials without confirmation and needs the CALL_PHONE permission. NEW_TASK
		// lets a non-Activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 两次点击间隔不到0.8秒时为连续点击 */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 800;
		// The timestamp updates on every call, even a fast one, so taps 500 ms apart all count as
		// fast after the first.
		lastClickTime = now;
		return fast;
	}

	/** 页面加载时旋转进度图标 */
	public static void startPageProgress(Context context, ImageView progressView) {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		// Spins one turn per second until endPageProgress clears it.
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		progressView.startAnimation(rotate);
	}

	public static void endPageProgress(ImageView progressView) {
		progressView.clearAnimation();
	}

	public static float getCurrentScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static double getMaxValue(double[] values) {
		// Starts at 0, so an empty or all-negative array gives 0.
		double max = 0;
		for (double value : values) {
			max = Math.max(max, value);
		}
		return max;
	}

	/** 最小值，没有数据（<=0）的项不计；全都没有时为0 */
	public static double getMinValue(double[] values) {
		double min = 0;
		for (double value : values) {
			// Values of 0 or below are skipped: {0, 5, 3} gives 3.
			if (value > 0 && (min == 0 || value < min)) {
				min = value;
			}
		}
		return min;
	}

	/**
	 * 数据是否正常：0正常，1偏高，-1偏低。
	 * 范围：空腹血糖3.9–6.1，餐后血糖3.9–9.4，心率60–100，高压90–140，低压60–90
	 */
	public static int isNormal(int addType, float value) {
		float min, max;
		switch (addType) {
		case SUGAR_BEFOREMEAL:
			min = 3.9f;
			max = 6.1f;
			break;
		case SUGAR_AFTERMEAL:
			min = 3.9f;
			max = 9.4f;
			break;
		case PLUS:
			min = 60;
			max = 100;
			break;
		case PRESSURE_HIGH:
			min = 90;
			max = 140;
			break;
		case PRESSURE_LOW:
			min = 60;
			max = 90;
			break;
		default:
			return 0;
		}
		// Bounds are inclusive: a pre-meal 6.1 gives 0, 6.2 gives 1 and 3.8 gives -1. Any other
		// type, including the combined sugar type, falls to the default and returns 0.
		return value < min ? -1 : value > max ? 1 : 0;
	}

	/**
	 * 根据数据给出建议。31空腹血糖(data1)，32餐后血糖(data2)，315两者(为0的一项不计)，
	 * 33心率(data1)，34、35血压(data1高压，data2低压)
	 */
	public static String getAdviseByData(int addType, float data1, float data2) {
		switch (addType) {
		case SUGAR_BEFOREMEAL:
			return advise(isNormal(SUGAR_BEFOREMEAL, data1), "餐前血糖",
					"请及时进食含糖食物，避免低血糖。", "请控制饮食、适量运动，持续偏高请就医。");
		case SUGAR_AFTERMEAL:
			return advise(isNormal(SUGAR_AFTERMEAL, data2), "餐后血糖",
					"请及时补充含糖食物，避免低血糖。", "请少食多餐、少吃甜食，持续偏高请就医。");
		case SUGAR:
			// A zero or negative reading counts as absent, so the other reading is handed to its
			// single-type branch.
			if (data2 <= 0) {
				return getAdviseByData(SUGAR_BEFOREMEAL, data1, 0);
			}
			if (data1 <= 0) {
				return getAdviseByData(SUGAR_AFTERMEAL, 0, data2);
			}
			int before = isNormal(SUGAR_BEFOREMEAL, data1);
			int after = isNormal(SUGAR_AFTERMEAL, data2);
			if (before == 0 && after == 0) {
				return advise(0, "血糖", null, null);
			}
			// Only abnormal readings contribute, joined pre-meal first. A pre-meal 7.0 (high) with
			// an after-meal 8.0 (normal) yields just the pre-meal sentence.
			return (before == 0 ? "" : getAdviseByData(SUGAR_BEFOREMEAL, data1, 0))
					+ (after == 0 ? "" : getAdviseByData(SUGAR_AFTERMEAL, 0, data2));
		case PLUS:
			return advise(isNormal(PLUS, data1), "心率",
					"如有头晕、乏力请及时就医。", "请注意休息，避免情绪激动，持续偏快请就医。");
		case PRESSURE_HIGH:
		case PRESSURE_LOW:
			int high = isNormal(PRESSURE_HIGH, data1);
			int low = isNormal(PRESSURE_LOW, data2);
			// High outranks low: a high pressure of 150 with a low of 55 is reported as high. A
			// "low" result needs neither reading to be high and at least one to be low.
			int state = high > 0 || low > 0 ? 1 : high < 0 || low < 0 ? -1 : 0;
			return advise(state, "血压", "起身时请放慢动作，注意补充营养。",
					"请低盐饮食、保持情绪稳定，按时服药。");
		default:
			return "";
		}
	}

	private static String advise(int state, String name, String lowAdvice, String highAdvice) {
		// The null advice strings passed by the combined sugar case only arrive with state 0,
		// where they are not used.
		if (state == 0) {
			return name + "正常，请继续保持良好的生活习惯。";
		}
		return state < 0 ? name + "偏低，" + lowAdvice : name + "偏高，" + highAdvice;
	}

	/** 解析简单的XML配置，返回各元素名与其文本 */
	public static HashMap<String, String> parseXml(InputStream inputStream) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		String name = null;
		// Builds a flat map: the open element takes the next non-whitespace text. A repeated
		// element name keeps its last text, and text after a closing tag is dropped because name
		// has been cleared.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				name = parser.getName();
			} else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
				map.put(name, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				name = null;
			}
		}
		return map;
	}

	/**
	 * FTP上传文件 localPath+fileName 到 remotePath，成功返回"1"，失败"0"，出错"-1"。
	 * A port written in url (host:port, as pref ftp_url may be) takes the place of port.
	 */
	public static String ftpUpload(String url, String port, String username, String password,
			String remotePath, String localPath, String fileName) {
		// For example, "host:2121" becomes host "host" and port "2121". A colon at position 0 is
		// not split.
		int colon = url.lastIndexOf(':');
		if (colon > 0) {
			port = url.substring(colon + 1);
			url = url.substring(0, colon);
		}
		FTPClient ftpClient = new FTPClient();
		FileInputStream in = null;
		try {
			ftpClient.connect(url, Integer.parseInt(port));
			// A failed login or directory change returns "0", and the finally block still
			// disconnects.
			if (!ftpClient.login(username, password)) {
				return "0";
			}
			if (!ftpClient.changeWorkingDirectory(remotePath)) {
				return "0";
			}
			// Binary type sends the bytes unchanged, and passive mode has the client open the data
			// connection.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.enterLocalPassiveMode();
			in = new FileInputStream(new File(localPath, fileName));
			return ftpClient.storeFile(fileName, in) ? "1" : "0";
		} catch (NumberFormatException e) {
			LogUtil.info(CommonUtil.class, "FTP上传出错：" + e);
			return "-1";
		} catch (IOException e) {
			LogUtil.info(CommonUtil.class, "FTP上传出错：" + e);
			return "-1";
		} finally {
			// Runs on every path, closing the local file and the FTP connection if they were
			// opened.
			try {
				if (in != null) {
					in.close();
				}
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

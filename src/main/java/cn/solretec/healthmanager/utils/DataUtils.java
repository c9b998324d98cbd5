/*
 * Supplies the string lists used to fill pickers and lists: the package names of all installed
 * apps, and zero-padded hour and minute values built by one shared helper.
 */
package cn.solretec.healthmanager.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.pm.PackageInfo;

import cn.solretec.healthmanager.HealthApplication;

/**
 * 列表数据：已安装应用的包名、时间选择器的小时与分钟
 */
public class DataUtils {

	/** 本机已安装应用的包名 */
	public static List<String> getAppPackageNameList() {
		List<String> names = new ArrayList<String>();
		// Flag 0 asks the package manager for basic package info only, which is all the loop
		// reads.
		for (PackageInfo info : HealthApplication.getInstance().getPackageManager()
				.getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}

	/** "00"到"23" */
	public static List<String> getHourList() {
		return getNumberList(24);
	}

	/** "00"到"59" */
	public static List<String> getMinuteList() {
		return getNumberList(60);
	}

	/**
	 * Builds count entries formatted as two digits. For example, count 24 gives "00", "01" … "23";
	 * from 100 up, entries grow to three digits.
	 */
	private static List<String> getNumberList(int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(String.format("%02d", i));
		}
		return list;
	}
}

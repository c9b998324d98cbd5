/*
 * Treats a string as empty when it is null or has length zero.
 */
package cn.solretec.healthmanager.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null或长度为0时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

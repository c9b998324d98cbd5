/*
 * Converts Chinese numerals to an int, handling both unit form (with 十, 百, 千, 万) and
 * digit-by-digit reading.
 */
package cn.solretec.healthmanager.utils;

/**
 * 中文数字转换
 */
public class NumberUtils {

	private static final String DIGITS = "零一二三四五六七八九";

	/**
	 * 中文数字转阿拉伯数字，如"一百二十"为120，"一二零"（逐位读）为120，"两百"为200。
	 * 含有其他文字时无法识别，返回0。
	 */
	public static int numberCN2Arab(String text) {
		// result holds completed 万 groups, section the value below 万 so far, number the last digit
		// seen, and digits the value when read digit by digit.
		int result = 0, section = 0, number = 0, digits = 0;
		boolean hasUnit = false;
		for (char c : text.toCharArray()) {
			int d = c == '两' ? 2 : DIGITS.indexOf(c);
			int unit = c == '十' ? 10 : c == '百' ? 100 : c == '千' ? 1000 : 1;
			if (d >= 0) {
				number = d;
				digits = digits * 10 + d;
			} else if (unit > 1) {
				// "十二"的十前面没有数字，按一十计
				section += (number == 0 && !hasUnit ? 1 : number) * unit;
				number = 0;
				hasUnit = true;
			} else if (c == '万') {
				// "三万五千": 三 sets number 3, 万 makes result (0+0+3)*10000 = 30000, then 五千 adds
				// section 5000, giving 35000.
				result = (result + section + number) * 10000;
				section = 0;
				number = 0;
				hasUnit = true;
			} else {
				return 0;
			}
		}
		// Without any unit the digit reading is used: "一二零" builds digits 1, 12, 120. "一百零五" gives
		// 100 + 5 = 105, since 零 just resets number to 0. An empty string returns 0.
		return hasUnit ? result + section + number : digits;
	}
}

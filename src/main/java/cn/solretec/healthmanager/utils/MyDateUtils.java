/*
 * Static helpers that convert between Date values and text with SimpleDateFormat in the default
 * time zone. They give the first and last second of a date's day, parse a string in a given
 * pattern, and shift a date by whole days.
 */
package cn.solretec.healthmanager.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * date 转换类
 */
public class MyDateUtils {

    /**
     * 获得当前日期的开始时间
     */
    public static Date getDateBeginTime(Date date) {
        // Formats only the day part, appends midnight and parses the result, which drops the time
        // of day. Any exception, such as one from a null date, is printed and null is returned.
        Date ret = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = dateFormat.format(date);
            dateStr += " 00:00:00";
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ret = dateFormat.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获得当前日期的终止时间
     */
    public static Date getDateEndTime(Date date) {
        // Same round trip as getDateBeginTime but with 23:59:59, so the result is the last whole
        // second of the day.
        Date ret = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = dateFormat.format(date);
            dateStr += " 23:59:59";
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ret = dateFormat.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     *
     * 功能描述：将字符串日期 转化成 java.util.Date 格式
     *
     * @param datetime
     *            字符串日期
     * @param fotmat
     *            转化的格式    fotmat="yyyy-MM-dd HH:mm:ss"
     *            fotmat="yyyy-MM-dd"
     * @return
     */
    public static Date parseDate(String datetime, String fotmat) {
        // Returns null when the text does not match fotmat.
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(fotmat);// 格式化对象
            date = sdf.parse(datetime);// 解析日期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // 在当前日期加上NUM天
    public static String addDays(Date date,int num){
        long time = date.getTime(); // 得到指定日期的毫秒数
        long day = num; // 要加上的天数
        // Because day is a long, the product is computed in long arithmetic: num = 3 adds
        // 259200000 ms with no int overflow.
        time+=day*24*60*60*1000; // 相加得到新的毫秒数
        date = new Date(time); // 将毫秒数转换成日期
        return DateFormatUtils.format(date,"yyyy-MM-dd");
    }
}

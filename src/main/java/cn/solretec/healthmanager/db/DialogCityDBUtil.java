/*
 * Reads the province, city and county region table through one static SQLiteDatabase. The static
 * field is set by initDialogCityDB and released by shutDownDatabase. Callers pick a province, then
 * a city within it, then a county or area, or look an area up by its code. Each query returns a
 * new list. Any exception is logged and yields the rows gathered so far, so a failure comes back
 * as a short or empty list.
 */
package cn.solretec.healthmanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.solretec.healthmanager.bean.DialogCityInfo;
import cn.solretec.healthmanager.utils.Loger;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作城市省市县信息数据库的通用方法
 * 
 */
public class DialogCityDBUtil {
	private static Loger log = new Loger(DialogCityDBUtil.class.getSimpleName());
	/**
	 * Shared by every query method. It is null until initDialogCityDB runs, and a query before
	 * that fails inside its try block and returns an empty list.
	 */
	private static SQLiteDatabase db;
	/**
	 * 省市县信息数据库管理器
	 */
	private static DialogCityDBManager dbm;

	/**
	 * 
	 * 初始化城市省市县信息数据库
	 * 
	 * @param ctx
	 */
	public static void initDialogCityDB(Context ctx) {
		// Must run before any query. Calling it again replaces both static references with a fresh
		// manager and database.
		dbm = new DialogCityDBManager(ctx);
		dbm.openDatabase();
		db = dbm.getDatabase();
	}
	public static List<DialogCityInfo> getAllProInfo(Context context){
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		String province;
		String desc;
		try {
			// Returns one row per province, with the largest desc in that group, ordered by code.
			String sql = "select province,max(desc) as desc from cityregion group by province order by code";
			Cursor cursor = db.rawQuery(sql, null);
			log.output("cursor:"+cursor.getCount());
			int i = 0;
			while (cursor.moveToNext()) {
				i++;
				province = cursor.getString(cursor.getColumnIndex("province"));
				desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setDesc(desc);
				myListItem.setName(province);
				//将上海设置为省列表第二项
				if("上海".equals(province)){
					// Inserting at index 1 places this province second in the list. The later rows
					// are appended after it.
					list.add(1,myListItem);
				}else{
					list.add(myListItem);
				}
				
			}
			cursor.close();
			log.output("i:"+i);
		} catch (Exception e) {
			log.output("提取所有省份信息异常",e);
		}
		return list;
	}
	/**
	 * 提取所有省份信息
	 * 
	 * @return
	 */
	public static List<String> getAllProInfoStr(Context context) {
		List<String> list = new ArrayList<String>();
		String tempProvince;
		try {
			// Returns only province names, using the same second-place rule for 上海 as
			// getAllProInfo.
			String sql = "SELECT DISTINCT (province) FROM CityRegion order by code";
			Cursor cursor = db.rawQuery(sql, null);
			log.output("cursor:"+cursor.getCount());
			int i = 0;
			while (cursor.moveToNext()) {
				i++;
				tempProvince = cursor.getString(cursor.getColumnIndex("province"));
				//将上海设置为省列表第二项
				if("上海".equals(tempProvince)){
					list.add(1,tempProvince);
				}else{
					list.add(tempProvince);
				}
				
			}
			cursor.close();
			log.output("i:"+i);
		} catch (Exception e) {
			log.output("提取所有省份信息异常",e);
		}
		return list;
	}

	/**
	 * 提取指定省市的所有信息
	 * 
	 * @param pro
	 *            所查省市
	 * @return
	 */
	public static List<DialogCityInfo> getCityInfo(Context context, String pro) {
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		String tempCity;
		String desc;
		try {
			// Returns one entry per city in the province, with its largest desc. No ORDER BY is
			// applied, so the order is whatever SQLite yields.
			String sql = "select city,max(desc) as desc  from CityRegion where province = ?  group by city ";
			Cursor cursor = db.rawQuery(sql, new String[] { pro });
			while (cursor.moveToNext()) {
				tempCity = cursor.getString(cursor.getColumnIndex("city"));
				desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setName(tempCity);
				myListItem.setDesc(desc);
				list.add(myListItem);
			}
			cursor.close();
		} catch (Exception e) {
			log.output("提取指定省份信息异常，省份："+pro,e);
		}
		return list;
	}
	/**
	 * 提取指定省市的所有信息
	 * 
	 * @param pro
	 *            所查省市
	 * @return
	 */
	public static List<String> getCityInfoStr(Context context, String pro) {
		List<String> list = new ArrayList<String>();
		String tempCity;
		try {
			// Returns each distinct city name in the province as a plain string.
			String sql = "select DISTINCT(city) from CityRegion where province = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { pro });
			while (cursor.moveToNext()) {
				tempCity = cursor.getString(cursor.getColumnIndex("city"));
				list.add(tempCity);
			}
			cursor.close();
		} catch (Exception e) {
			log.output("提取指定省份信息异常，省份："+pro,e);
		}
		return list;
	}
	/**
	 * 提取指定城市信息
	 * 
	 * @param pro
	 *            指定省市
	 * @param city
	 *            指定城市
	 * @return
	 */
	public static List<DialogCityInfo> getCountyInfo(Context context, String pro,
			String city) {
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		String area;
		String code;
		String desc;
		try {
			// Returns one entry per matching row, carrying the area name, code and desc. A
			// province and city pair that does not match gives an empty list.
			String sql = "select code,area,desc from CityRegion where province = ? and city = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { pro, city });
			while (cursor.moveToNext()) {
				area = cursor.getString(cursor.getColumnIndex("area"));
				code = cursor.getString(cursor.getColumnIndex("code"));
				desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setName(area);
				myListItem.setPcode(code);
				myListItem.setDesc(desc);
				list.add(myListItem);
			}
			cursor.close();
		} catch (Exception e) {
			log.output("提取指定的县级信息异常，省份："+pro+"  城市："+city,e);
		}
		return list;
	}
	/**
	 * 根据编码提取区域信息
	 * 
	 * @param pcode
	 *            区域编码
	 * @return
	 */
	public static List<DialogCityInfo> getAreaInfoByCode(Context context, String pcode) {
		List<DialogCityInfo> list = new ArrayList<DialogCityInfo>();
		String code;
		String desc;
		try {
			// Returns only the code and desc of the rows whose code matches exactly. The name is
			// left unset on each entry.
			String sql = "select code,desc from CityRegion where code = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			while (cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex("code"));
				desc = cursor.getString(cursor.getColumnIndex("desc"));
				DialogCityInfo myListItem = new DialogCityInfo();
				myListItem.setPcode(code);
				myListItem.setDesc(desc);
				list.add(myListItem);
			}
			cursor.close();
		} catch (Exception e) {
			log.output("提取指定的县级信息异常，code："+pcode,e);
		}
		return list;
	}

	/**
	 * 关闭数据库
	 */
	public static void shutDownDatabase() {
		// Closes through the manager first, then closes the shared database handle. The null
		// checks let this run even if initDialogCityDB never did.
		if (dbm != null) {
			dbm.closeDatabase();
		}
		if(db != null){
			db.close();
		}
	}

}

/*
 * Keeps one static handle to the medical lookup database and reads distinct drug names from it.
 * initMedicalInfoDB must run before getAllMedicalInfoStr, because the query uses the static db
 * that it sets. shutDownDatabase closes both the manager and the handle.
 */
package cn.solretec.healthmanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.solretec.healthmanager.utils.Loger;

import java.util.ArrayList;
import java.util.List;

public class MedicalInfoDBUtil {// 打开数据库连接并创建数据库管理对象

	private static Loger log = new Loger(MedicalInfoDBUtil.class.getSimpleName());

	private static MedicalInfoDBManager dbm;

	private static SQLiteDatabase db;

	public static void initMedicalInfoDB(Context ctx) {
		dbm = new MedicalInfoDBManager(ctx);
		dbm.openDatabase();
		db = dbm.getDatabase();
	}

	/**
	 * Returns drug names in DrugID order. On any query error the exception is logged, and the
	 * names read so far are returned, possibly as an empty list.
	 */
	public static List<String> getAllMedicalInfoStr(Context context) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {

			String sql = "SELECT DISTINCT (DrugName) FROM tbMedical order by DrugID";

			cursor = db.rawQuery(sql, null);
			log.output("cursor:" + cursor.getCount());
			// Counts the rows actually read, so the logged count can be compared with getCount.
			int i = 0;
			while (cursor.moveToNext()) {
				i++;
				String drugName = cursor.getString(cursor
						.getColumnIndex("DrugName"));
				list.add(drugName);

			}
			log.output("i:" + i);
		} catch (Exception e) {
			log.output("提取所有省份信息异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public static void shutDownDatabase() {
		if (dbm != null) {
			dbm.closeDatabase();
		}
		if (db != null) {
			db.close();
		}
	}
	
}

/*
 * Opens the device-info SQLite database through a single shared helper and creates its one
 * DeviceInfoDB table on first use.
 */
package cn.solretec.healthmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设备信息数据库
 * 
 */
public class DeviceInfoDBHelper extends SQLiteOpenHelper {

	private static SQLiteOpenHelper mInstance;

	private DeviceInfoDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Synchronized lazy creation. The first caller's Context builds the helper, and later calls
	 * return that same instance whatever Context they pass.
	 */
	public static synchronized SQLiteOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DeviceInfoDBHelper(context, "DeviceInfoDB", null, 1);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except _id is stored as TEXT or DATE, and _id is assigned automatically.
		db.execSQL("CREATE TABLE DeviceInfoDB ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "DeviceRuntime DATE," + "ChannelID TEXT," + "IP TEXT,"
				+ "ProductVersion TEXT," + "DeviceID TEXT,"
				+ "ProductOSVersion TEXT," + "ProductID TEXT,"
				+ "DeviceType TEXT," + "DeviceMac TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

/*
 * Opens the "health.db" SQLite database through one shared helper and, on first creation, builds
 * five tables. These hold health readings, index names, phone contacts, messages and reminders.
 */
package cn.solretec.healthmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * health data db
 * 
 */
public class HealthDataDBHelper extends SQLiteOpenHelper {

	private static SQLiteOpenHelper mInstance;

	private HealthDataDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Synchronized lazy singleton. Only the first caller's Context is used to build the helper.
	 */
	public static synchronized SQLiteOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HealthDataDBHelper(context, "health.db", null,
					1);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Holds one reading per row, keyed by index_id with a REAL value, a pick_date, a user_id
		// and an is_normal flag. These are the columns that HealthDataEngine's query filters and
		// reads.
		db.execSQL("CREATE TABLE tbData (_id INTEGER PRIMARY KEY AUTOINCREMENT,index_id INTEGER,index_value REAL(3),pick_time TEXT,pick_date DATE,user_id INTEGER,is_normal INTEGER,last_modify_date TEXT)");
		
		
		db.execSQL("CREATE TABLE tbIndex (_id INTEGER PRIMARY KEY AUTOINCREMENT,index_id INTEGER,index_name TEXT)");

		
		db.execSQL("CREATE TABLE tbPhone (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,number TEXT,UpdateLatestTime TEXT,is_Delete INTEGER,user_id INTEGER,isEM INTEGER)");
		// Here message_id is the primary key with no AUTOINCREMENT, so inserted rows must supply
		// unique ids.
		db.execSQL("CREATE TABLE tbMessage( message_id INTEGER PRIMARY KEY ,title TEXT,orientation TEXT,sequencenumber TEXT,begindate TEXT,newflag INTEGER)");
		db.execSQL("CREATE TABLE tbRemind(_id INTEGER PRIMARY KEY ,user_id INTEGER ,remindname TEXT,typeid TEXT ,remindconfiginfo TEXT ,state TEXT,deleteflag TEXT,operid TEXT,lastupdatetime TEXT,remindid TEXT,fileaddress TEXT,localfileaddress Text) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

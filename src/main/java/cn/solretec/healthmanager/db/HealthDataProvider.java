/*
 * Exposes five SQLite tables of the health database through content URIs, one path per table under
 * a single authority. Every call first maps the URI to a table code with the shared static
 * UriMatcher, and an unmatched URI throws IllegalArgumentException. Insert, update and delete use
 * the writable database from the helper set in onCreate, then notify observers of the same URI.
 * Query returns a cursor registered on that URI, so it is told to refresh after those writes.
 * Queries on four of the tables go through column maps that limit which columns a caller may
 * request.
 */
package cn.solretec.healthmanager.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HealthDataProvider extends ContentProvider {

	/**
	 * Assigned in onCreate, which the framework runs before any insert, query, update or delete,
	 * so the data methods rely on it being non-null.
	 */
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Codes that matcher.match returns for each table path; they only need to differ from each
	 * other and from the -1 no-match code.
	 */
	private static final int TABLE_DATA = 51; // 指标数据表tbData

	private static final int TABLE_INDEX = 41;// 指标项表tbIndex

	private static final int TABLE_PHONE = 31;// 紧急联系人tbPhone

	private static final int TABLE_MESSAGE = 21;// 消息中心tbMessage

	private static final int TABLE_REMIND = 61;// 提醒表tbRemind

	/**
	 * Root code -1 equals UriMatcher.NO_MATCH, so the bare authority and any unregistered path
	 * both yield -1 and reach the default branch of every switch.
	 */
	private static UriMatcher matcher = new UriMatcher(-1);

	/**
	 * Projection maps for query: each key is a column name a caller may request, and each value is
	 * the text put in the SELECT list; every entry here maps a name to itself.
	 */
	private static Map<String, String> mHealthDataProjectionMap;// 指标数据Map

	private static Map<String, String> mPhoneDataProjectionMap;// 紧急联系人Map

	private static Map<String, String> mMessageCenterProjectionMap;// 消息中心Map

	private static Map<String, String> mRemindDataProjectionMap;// 提醒中心Map

	static {

		// Paths are exact, with no "#" or "*" segment, so a URI with a row id appended, such as
		// .../tbData/5, matches nothing and is rejected.
		matcher.addURI(
				"cn.solretec.healthmanager.db.HealthDataProvider",
				"tbData",
				TABLE_DATA);

		matcher.addURI(
				"cn.solretec.healthmanager.db.HealthDataProvider",
				"tbIndex",
				TABLE_INDEX);

		matcher.addURI(
				"cn.solretec.healthmanager.db.HealthDataProvider",
				"tbPhone", TABLE_PHONE);

		matcher.addURI(
				"cn.solretec.healthmanager.db.HealthDataProvider",
				"tbMessage",
				TABLE_MESSAGE);
		matcher.addURI(
				"cn.solretec.healthmanager.db.HealthDataProvider",
				"tbRemind",
				TABLE_REMIND);
		// 初始化指标数据Map
		mHealthDataProjectionMap = new HashMap<String, String>();
		mPhoneDataProjectionMap = new HashMap<String, String>();
		mMessageCenterProjectionMap = new HashMap<String, String>();
		mRemindDataProjectionMap = new HashMap<String, String>();

		// Eight tbData columns; with a map set, SQLiteQueryBuilder throws for a requested column
		// that is not a key, and a null projection selects all eight.
		mHealthDataProjectionMap.put("_id", "_id");

		mHealthDataProjectionMap.put("index_id",
				"index_id");

		mHealthDataProjectionMap.put("index_value",
				"index_value");

		mHealthDataProjectionMap.put("pick_time",
				"pick_time");

		mHealthDataProjectionMap.put("is_normal",
				"is_normal");

		mHealthDataProjectionMap.put("pick_date",
				"pick_date");

		mHealthDataProjectionMap.put("last_modify_date",
				"last_modify_date");

		mHealthDataProjectionMap.put("user_id",
				"user_id");

		// 紧急联系人匹配
		mPhoneDataProjectionMap.put("_id", "_id");
		mPhoneDataProjectionMap.put("user_id",
				"user_id");
		mPhoneDataProjectionMap.put("name",
				"name");
		mPhoneDataProjectionMap.put("number",
				"number");
		mPhoneDataProjectionMap.put("isEM",
				"isEM");
		mPhoneDataProjectionMap.put(
				"UpdateLatestTime",
				"UpdateLatestTime");
		mPhoneDataProjectionMap.put("is_Delete",
				"is_Delete");

		// 消息中心
		mMessageCenterProjectionMap.put(
				"message_id",
				"message_id");

		mMessageCenterProjectionMap.put(
				"title",
				"title");

		mMessageCenterProjectionMap.put(
				"orientation",

				"orientation");

		mMessageCenterProjectionMap.put(
				"sequencenumber",

				"sequencenumber");

		mMessageCenterProjectionMap.put(
				"begindate",
				"begindate");
		mMessageCenterProjectionMap.put(
				"newflag",
				"newflag");

		// 提醒中心
		mRemindDataProjectionMap.put("_id",
				"_id");
		mRemindDataProjectionMap.put(
				"user_id",
				"user_id");
		mRemindDataProjectionMap.put(
				"remindname",
				"remindname");
		mRemindDataProjectionMap.put(
				"typeid",
				"typeid");
		mRemindDataProjectionMap
				.put("remindconfiginfo",
						"remindconfiginfo");
		mRemindDataProjectionMap.put(
				"state",
				"state");
		mRemindDataProjectionMap.put(
				"deleteflag",
				"deleteflag");
		mRemindDataProjectionMap.put(
				"operid",
				"operid");
		mRemindDataProjectionMap.put(
				"lastupdatetime",
				"lastupdatetime");
		mRemindDataProjectionMap.put(
				"remindid",
				"remindid");
		mRemindDataProjectionMap.put(
				"fileaddress",
				"fileaddress");
		mRemindDataProjectionMap.put(
				"localfileaddress",
				"localfileaddress");

	}

	@Override
	public boolean onCreate() {
		// Opening the database waits until the first getWritableDatabase or getReadableDatabase
		// call in the data methods.
		mOpenHelper = HealthDataDBHelper.getInstance(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri resultUri;

		long rowId;
		int uriType = matcher.match(uri);
		switch (uriType) {
		case TABLE_DATA:
			// The second argument names a column set to NULL when values is empty, so an empty
			// insert still adds a row for tbData, tbIndex and tbPhone; tbMessage and tbRemind pass
			// null, so an empty ContentValues fails to insert there.
			rowId = db.insert("tbData",
					"_id", values);
			resultUri = ContentUris.withAppendedId(uri, rowId);
			break;
		case TABLE_INDEX:
			rowId = db.insert("tbIndex",
					"_id", values);
			resultUri = ContentUris.withAppendedId(uri, rowId);
			break;
		case TABLE_PHONE:
			rowId = db.insert("tbPhone",
					"_id", values);
			resultUri = ContentUris.withAppendedId(uri, rowId);
			break;
		case TABLE_MESSAGE:
			rowId = db.insert("tbMessage",
					null, values);
			resultUri = ContentUris.withAppendedId(uri, rowId);
			break;
		case TABLE_REMIND:
			rowId = db.insert("tbRemind",
					null, values);
			resultUri = ContentUris.withAppendedId(uri, rowId);
			break;
		default:
			throw new IllegalArgumentException("没有匹配的uri " + uri);
		}

		// Notification uses the table URI without the row id, so observers of the whole table hear
		// of the change.
		getContext().getContentResolver().notifyChange(uri, null);
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only tbData, tbPhone, tbRemind and tbIndex accept deletes; a tbMessage URI falls to the
		// default branch and throws. A null selection deletes every row of the table.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int rowsDelete = 0;
		int uriType = matcher.match(uri);
		switch (uriType) {
		case TABLE_DATA:
			rowsDelete = db.delete(
					"tbData", selection,
					selectionArgs);
			break;
		case TABLE_PHONE:
			rowsDelete = db.delete("tbPhone", selection,
 selectionArgs);
			break;
		case TABLE_REMIND:
			rowsDelete = db.delete(
					"tbRemind", selection,
					selectionArgs);
			break;
		case TABLE_INDEX:
			rowsDelete = db.delete(
					"tbIndex", selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("没有匹配的uri " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDelete;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// All five tables accept updates; the count is the number of rows matched by selection, or
		// every row when selection is null.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int rowsUpdate = 0;
		int uriType = matcher.match(uri);
		switch (uriType) {
		case TABLE_DATA:
			rowsUpdate = db.update(
					"tbData", values,
					selection, selectionArgs);
			break;
		case TABLE_PHONE:
			rowsUpdate = db.update("tbPhone", values, selection,
					selectionArgs);
			break;
		case TABLE_INDEX:
			rowsUpdate = db.update("tbIndex", values,
					selection, selectionArgs);
			break;
		case TABLE_MESSAGE:
			rowsUpdate = db.update("tbMessage", values,
					selection, selectionArgs);
			break;
		case TABLE_REMIND:
			rowsUpdate = db.update("tbRemind", values,
					selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("没有匹配的uri " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdate;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The builder gets its table and column map from the matched URI before the database is
		// opened, so an unknown URI throws without touching the database.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int uriType = matcher.match(uri);
		switch (uriType) {
		case TABLE_DATA:
			qb.setTables("tbData");
			qb.setProjectionMap(mHealthDataProjectionMap);
			break;
		case TABLE_PHONE:
			qb.setTables("tbPhone");
			qb.setProjectionMap(mPhoneDataProjectionMap);
			break;
		case TABLE_INDEX:
			qb.setTables("tbIndex");
			// tbIndex queries use no column map, so any tbIndex column can be requested.
			qb.setProjectionMap(null);
			break;
		case TABLE_MESSAGE:
			qb.setTables("tbMessage");
			qb.setProjectionMap(mMessageCenterProjectionMap);
			break;
		case TABLE_REMIND:
			qb.setTables("tbRemind");
			qb.setProjectionMap(mRemindDataProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("没有匹配的uri " + uri);
		}
		// 建立数据库链接
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// No GROUP BY or HAVING is applied; sortOrder is passed through, so a null value leaves
		// rows in SQLite's default order.
		Cursor ret = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// 设定监测，当数据发生改变是通知绑定的对象
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

}

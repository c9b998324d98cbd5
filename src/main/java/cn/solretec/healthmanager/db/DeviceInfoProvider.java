/*
 * Serves the DeviceInfoDB table through one content URI. Each operation first runs checkUri, works
 * on the database from DeviceInfoDBHelper, and after a change notifies observers of that URI;
 * query registers its cursor on the same URI, so open cursors learn of later changes.
 */
package cn.solretec.healthmanager.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider over the device-info table that DeviceInfoDBHelper creates. Device records
 * gathered offline wait here until they are submitted.
 */
public class DeviceInfoProvider extends ContentProvider {

	private static final int TABLE_DEVICE_INFO = 11;// 设备信息表DeviceInfoDB

	/**
	 * -1 is the code match returns for a URI no pattern covers.
	 */
	private static UriMatcher matcher = new UriMatcher(-1);

	static {
		matcher.addURI("cn.solretec.healthmanager.db.DeviceInfoProvider",
				"DeviceInfoDB", TABLE_DEVICE_INFO);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = DeviceInfoDBHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		Cursor ret = mOpenHelper.getReadableDatabase().query("DeviceInfoDB",
				projection, selection, selectionArgs, null, null, sortOrder);
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		// "_id" is the null-column hack: an empty ContentValues still inserts a row with _id set
		// to NULL.
		long rowId = mOpenHelper.getWritableDatabase().insert("DeviceInfoDB",
				"_id", values);
		if (rowId != -1) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		// On failure rowId is -1, so the returned URI ends in /-1 and no change is announced.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		int count = mOpenHelper.getWritableDatabase().delete("DeviceInfoDB",
				selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		checkUri(uri);
		int count = mOpenHelper.getWritableDatabase().update("DeviceInfoDB",
				values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private void checkUri(Uri uri) {
		// Only the bare table path matches; .../DeviceInfoDB/5, for example, throws, so rows are
		// picked by selection.
		if (matcher.match(uri) != TABLE_DEVICE_INFO) {
			throw new IllegalArgumentException("没有匹配的uri " + uri);
		}
	}
}

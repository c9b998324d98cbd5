package cn.solretec.healthmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.solretec.healthmanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 药品信息数据库管理器: the medicine database ships as the raw resource medical. The first open
 * copies it into the app's databases folder; it is then opened read-only from there.
 * DialogCityDBManager does the same for the city database.
 */
public class MedicalInfoDBManager {

	private final String dbName;

	private final int rawId;

	private Context context;

	private SQLiteDatabase database;

	public MedicalInfoDBManager(Context context) {
		this(context, "medical.db", R.raw.medical);
	}

	MedicalInfoDBManager(Context context, String dbName, int rawId) {
		this.context = context;
		this.dbName = dbName;
		this.rawId = rawId;
	}

	public void openDatabase() {
		File dbFile = context.getDatabasePath(dbName);
		try {
			if (!dbFile.exists()) {
				dbFile.getParentFile().mkdirs();
				InputStream in = context.getResources().openRawResource(rawId);
				File tmpFile = new File(dbFile.getPath() + ".tmp");
				try {
					FileOutputStream out = new FileOutputStream(tmpFile);
					try {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) > 0) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				if (!tmpFile.renameTo(dbFile)) {
					throw new IOException("Cannot rename " + tmpFile.getPath());
				}
			}
			database = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}

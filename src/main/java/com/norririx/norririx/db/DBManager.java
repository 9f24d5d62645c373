package com.norririx.norririx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Region database (fs_province, fs_city, fs_district) for the address picker. The data ships as
 * the SQL script assets/region.sql; the first openDatabase() builds region.db in the app's
 * database dir from it.
 */
public class DBManager {

	private static final String DB_NAME = "region.db";
	private static final String SCRIPT = "region.sql";

	private final Context mContext;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		mContext = context;
	}

	public void openDatabase() {
		// The databases directory may not exist yet on a fresh install, and opening the file would
		// then fail.
		mContext.getDatabasePath(DB_NAME).getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath(DB_NAME), null);
		// user_version stays 0 until the script has run in full.
		if (database.getVersion() == 0) {
			// The script and setVersion(1) share one transaction. If any statement or the asset
			// read fails, nothing commits, the version stays 0 and the next open runs the script
			// again.
			database.beginTransaction();
			try {
				// Statements are split on every ';', so the script must not contain ';' inside
				// string literals.
				for (String statement : readScript().split(";")) {
					// Skips the empty piece after the last ';' and any blank gaps.
					if (statement.trim().length() > 0) {
						database.execSQL(statement);
					}
				}
				database.setVersion(1);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Null until openDatabase() has run.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	private String readScript() {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(SCRIPT);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("cannot read assets/" + SCRIPT, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}

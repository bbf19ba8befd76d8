/*
 * Provides read-only access to the packaged region database. openDatabase copies the raw resource
 * into the app's databases directory on first use, then opens that copy, and getDatabase and
 * closeDatabase work on the handle it stores. openDatabase must run before the other two, since
 * database stays null until then.
 */
package com.velreren.region.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velreren.mallLib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the bundled region database, res/raw/city_region: a SQLite file holding the table
 * CityRegion(code, province, city, area), one row per county. SQLite cannot open a file inside the
 * package, so the file is first copied to the databases directory, once.
 */
public class RegionDBManager {
	private static final String DB_NAME = "city_region.db";
	private Context context;
	private SQLiteDatabase database;

	public RegionDBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		// An existing file is reused as is, so a changed bundled resource is not copied over it.
		if (!file.exists()) {
			copyDatabase(file);
		}
		// Read-only, so queries work but any write through this handle fails.
		database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}

	/** Copies through a temporary file, so that an interrupted copy never leaves a broken database. */
	private void copyDatabase(File file) {
		try {
			// The databases directory may not exist yet on a fresh install.
			file.getParentFile().mkdirs();
			// The temporary file sits in the target directory, so the final rename stays within
			// one file system.
			File tmp = File.createTempFile(DB_NAME, null, file.getParentFile());
			InputStream is = context.getResources().openRawResource(R.raw.city_region);
			FileOutputStream fos = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

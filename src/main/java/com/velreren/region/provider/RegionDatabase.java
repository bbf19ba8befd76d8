/*
 * Creates the local region schema on first open: three tables for provinces, cities and counties,
 * each with an _id key, a unique code and a name. City and county rows also carry their parent's
 * code, so one level can be filtered by the level above it.
 */
package com.velreren.region.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The provider's province, city and county tables. They start empty, and RegionLoader fills each
 * level from the bundled CityRegion table the first time a query of it comes back empty. A code is
 * kept once: a second fill of the same level (two empty results before the first fill is in) adds
 * nothing.
 */
public class RegionDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "region.db";
	private static final int DATABASE_VERSION = 1;

	public RegionDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the column name that CursorAdapter requires, so query results from these tables
		// can feed list adapters directly.
		db.execSQL("CREATE TABLE province (_id INTEGER PRIMARY KEY AUTOINCREMENT, province_code TEXT UNIQUE ON CONFLICT IGNORE, province_name TEXT)");
		db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_code TEXT UNIQUE ON CONFLICT IGNORE, city_name TEXT, province_code TEXT)");
		db.execSQL("CREATE TABLE county (_id INTEGER PRIMARY KEY AUTOINCREMENT, county_code TEXT UNIQUE ON CONFLICT IGNORE, county_name TEXT, city_code TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

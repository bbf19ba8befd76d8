/*
 * Reads province, city and county rows from a CityRegion table in a SQLite database opened through
 * RegionDBManager, and returns each level as a JSON array of objects with code and name. Every
 * method creates a fresh manager and stores it and its database in the shared static fields. It
 * then queries and closes. synchronized on the class keeps two calls from using those fields at
 * once. Codes are cut by prefix length: two characters for a province, four for a city, and the
 * whole code for a county.
 */
package com.velreren.region.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionDB {

	private static RegionDBManager dbm;
	private static SQLiteDatabase db;
	
	/**
	 * Grouping by province yields one row per province, and its code is cut to two characters, so
	 * a code such as "123456" becomes "12".
	 */
	public static synchronized JSONArray getAllProInfoStr(Context context) {
		dbm = new RegionDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		
		JSONArray pro = new JSONArray();
		
		try {
			String sql = "SELECT code,province FROM CityRegion group by province order by code";
			Cursor cursor = db.rawQuery(sql, null);
			int i = 0;
			
			while (cursor.moveToNext()) {
				i++;
				String code = cursor.getString(cursor.getColumnIndex("code"));
				String name = cursor.getString(cursor.getColumnIndex("province"));
				JSONObject p = new JSONObject();
				p.put("code", code.substring(0, 2));
				p.put("name", name);
				pro.put(p);
			}
			cursor.close();
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		return pro;
	}
	
	public static synchronized JSONArray getCityInfoStr(Context context, String code) {
		dbm = new RegionDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		
		JSONArray city = new JSONArray();

		try {
			String sql = "select code, city from CityRegion where code like ? group by city order by code";
			// The trailing % turns LIKE into a prefix match, so a province code "12" selects every
			// row whose code starts with "12".
			Cursor cursor = db.rawQuery(sql, new String[] {code + "%"});

			while (cursor.moveToNext()) {
				String ccode = cursor.getString(cursor.getColumnIndex("code"));
				String cname = cursor.getString(cursor.getColumnIndex("city"));
				JSONObject o = new JSONObject();
				o.put("code", ccode.substring(0, 4));
				o.put("name", cname);
				o.put("provinceCode", ccode.substring(0, 2));
				city.put(o);
			}
			cursor.close();
		} catch (Exception e) {
		}
		
		dbm.closeDatabase();
		db.close();
		return city;
	}

	public static synchronized JSONArray getCountyInfoStr(Context context, String code) {
		dbm = new RegionDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();

		JSONArray county = new JSONArray();

		try {
			String sql = "select code,area from CityRegion where code like ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { code + "%" });

			while (cursor.moveToNext()) {
				String ccode = cursor.getString(cursor.getColumnIndex("code"));
				String cname = cursor.getString(cursor.getColumnIndex("area"));
				JSONObject o = new JSONObject();
				o.put("code", ccode);
				o.put("name", cname);
				o.put("cityCode", ccode.substring(0, 4));
				county.put(o);
			}

			cursor.close();

		} catch (Exception e) {
		}
		
		dbm.closeDatabase();
		db.close();
		return county;
	}
}

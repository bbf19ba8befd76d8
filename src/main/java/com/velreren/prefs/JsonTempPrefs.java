/*
 * Caches JSON strings in one private preferences file under two fixed keys, one for all magazines
 * and one for the b2b user. Each getter returns null until its matching setter has run, and remove
 * deletes whichever key it is given.
 */
package com.velreren.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class JsonTempPrefs {
	public static final String PREFS_FILE = "jsonTemp";
	//所有杂志缓存
	public static final String ALL_MAGAZINE = "all_magazine";
	//b2b用户缓存
	public static final String B2B_USER = "b2b_user";
	
	public static String getAllMagazine(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return prefs.getString(ALL_MAGAZINE, null);
	}
	public static void setAllMagazine(Context context, String json){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// commit() writes synchronously before returning, so getAllMagazine called next sees this
		// string.
		prefs.edit().putString(ALL_MAGAZINE, json).commit();
	}
	
	public static String getB2BUser(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return prefs.getString(B2B_USER, null);
	}
	public static void setB2BUser(Context context, String json){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putString(B2B_USER, json).commit();
	}
	
	/**
	 * Accepts any key: passing ALL_MAGAZINE or B2B_USER clears that cache entry, and a key that
	 * was never stored changes nothing.
	 */
	public static void remove(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().remove(key).commit();
	}
}

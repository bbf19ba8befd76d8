/*
 * Keeps a single date string in a private preferences file, read and written through the passed
 * Context.
 */
package com.velreren.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class YueJieHintDatePrefs {
	protected static final String PREFS_FILE = "yuejie_hint_date.xml";
	protected static final String PREFS_HINT_DATE = "yuejie_hint_date";
	public static String getDate(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// Defaults to an empty string rather than null when no date was saved, so callers can
		// compare the result without a null check.
		return prefs.getString(PREFS_HINT_DATE, "");
	}
	public static void setDate(Context context, String msg) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putString(PREFS_HINT_DATE, msg).commit();
	}
}

/*
 * Stores the latest known version code, download URI and description in a private
 * SharedPreferences file and rebuilds a Version from them. The new-version flag is not stored but
 * worked out again on every read.
 */
package com.velreren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.entity.Version;

public class VersionPrefs {
	protected final static String PREFS_FILE = "new_version.xml";
	protected final static String PREFS_VERSION = "version";
	protected final static String PREFS_URI = "uri";
	protected final static String PREFS_DESC = "desc";

	public static Version getVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		Version version = new Version();
		// A missing key gives 0. The catch also falls back to 0 when the key holds a value of
		// another type, because getInt then throws.
		try {
			version.setVersionCode(pref.getInt(PREFS_VERSION, 0));
		} catch (Exception e) {
			version.setVersionCode(0);
			e.printStackTrace();
		}
		version.setNewVersion(Utils.isNewVersion(version.getVersionCode()));
		version.setUri(pref.getString(PREFS_URI, null));
		version.setDescription(pref.getString(PREFS_DESC, null));
		return version;
	}

	public static void saveVersion(Context context, Version version) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// Each key is written in its own edit and synchronous commit, so the three values are
		// saved one after another rather than together.
		pref.edit().putInt(PREFS_VERSION, version.getVersionCode()).commit();
		pref.edit().putString(PREFS_URI, version.getUri()).commit();
		pref.edit().putString(PREFS_DESC, version.getDescription()).commit();
	}
}

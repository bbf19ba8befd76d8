/*
 * Stores and reads one string under a fixed key in a private preferences file, reopening the file
 * through the given Context on each call.
 */
package com.velreren.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInstallTimePrefs {
    public static final String PREFS_FILE = "install_time.xml";
    protected static final String PREFS_INSTALL_TIME = "install_time";

    public static String getInstallTime(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Returns null until setInstallTime has stored a value.
        return prefs.getString(PREFS_INSTALL_TIME, null);
    }

    public static void setInstallTime(Context context, String msg) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // commit() writes synchronously, so a read right after returns the new value.
        prefs.edit().putString(PREFS_INSTALL_TIME, msg).commit();
    }
}

/*
 * Runs process-wide setup once before any activity starts: it initialises the shared ImageLoader
 * with its default configuration, copies the display metrics and a Taiwan-locale flag into Const's
 * static fields, and installs ExceptionHandler for uncaught exceptions.
 */
package com.velreren.mallLib;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velreren.crash.report.ExceptionHandler;
import com.velreren.utils.Const;

import java.util.Locale;

public class MallApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Const.displayWidth = dm.widthPixels;
		Const.displayHeight = dm.heightPixels;
		Const.density = dm.density;
		Const.densityDpi = dm.densityDpi;
		// Only an exact zh_TW locale sets the flag, and it is read once here, so a later locale
		// change does not update it.
		Const.isZhTW = Locale.TAIWAN.equals(getResources().getConfiguration().locale);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	}
}

package com.velreren.mallLib;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velreren.crash.report.ExceptionHandler;
import com.velreren.utils.Const2;

import java.util.Locale;

public class MallApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Const2.displayWidth = dm.widthPixels;
		Const2.displayHeight = dm.heightPixels;
		Const2.density = dm.density;
		Const2.densityDpi = dm.densityDpi;
		Const2.isZhTW = Locale.TAIWAN.equals(getResources().getConfiguration().locale);

		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	}
}

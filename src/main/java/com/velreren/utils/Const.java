/*
 * Global static holders: fixed message and notification codes, display and locale values that
 * MallApplication fills at startup, and the thread pool shared by tasks.
 */
package com.velreren.utils;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Const {
	public static boolean DEVELOPER_MODE = true;
	public static final int SDK_INT=Build.VERSION.SDK_INT;
	public static final int NOTI_ID_DOWNLOADAPK = 2;
	public static class DownApk {
		public static final int NEW_VERSION_MSG = 2;
		public static final int DOWN_APK_END = 6;
		public static final int DOWN_APK_UPDATE = 5;
		public static final int DOWN_APK_START = 4;
		public static final int DOWN_APK_ERROR = 3;
	}
	public static boolean isZhTW;
	public static float density;
	public static int displayHeight;
	public static int displayWidth;
	public static int nowVersionCode;
	public static int densityDpi;
	/**
	 * Shared by every AsyncTask.execute call; a fixed pool's threads do not time out, so once
	 * started they stay for the life of the process unless the pool is shut down.
	 */
	public static final ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(10);

}

/*
 * Builds and updates the ongoing APK-download notification: create sets up a custom RemoteViews
 * layout with the given icon and title, and update writes progress into that same layout. The
 * caller keeps the Notification and must post it again through NotificationManager for a change to
 * appear.
 */
package com.velreren.utils;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.velreren.publicLib.R;

public class NotificationUtils {

	public static Notification createDownloadApkNotification(Context context, int icon, int textStringId) {
		Notification n = new Notification(android.R.drawable.stat_sys_download, context.getString(textStringId),
				System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_LIGHTS;
		// FLAG_NO_CLEAR keeps a "clear all" from removing it while the download runs.
		n.flags = Notification.FLAG_NO_CLEAR;
		n.contentView = new RemoteViews(context.getPackageName(), R.layout.noti_downloadapk);
		n.contentView.setImageViewResource(R.id.ivIcon, icon);
		n.contentView.setTextViewText(R.id.tvName, context.getString(textStringId));
		return n;
	}

	public static Notification updateDownloadApkNotification(Notification n, int progressBarMax,
			int progressBarLoadedValue) {
		if (n != null) {
			// The label is the loaded value plus "kb", so callers pass progress in kilobytes.
			n.contentView.setTextViewText(R.id.tvProgress, progressBarLoadedValue + "kb");
			n.contentView.setProgressBar(R.id.progressDownloadApk, progressBarMax, progressBarLoadedValue, false);
		}
		return n;
	}
}

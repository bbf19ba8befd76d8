package com.velreren.listener;

import android.content.Intent;

/**
 * desc:下载回调
 */
public interface DownloadListener {
	/**下载完成后调用*/
	public void onSuccess(Intent installIntent);
	/**下载被取消*/
	public void onCancel();
}

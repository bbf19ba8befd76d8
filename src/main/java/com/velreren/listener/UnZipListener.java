/*
 * Callback pair reporting whether an unzip finished successfully or was cancelled.
 */
package com.velreren.listener;

public interface UnZipListener {
	/**解压成功后调用*/
	public void onUnZipSuccess();
	/**解压被取消*/
	public void onUnZipCancel();
}

package com.velreren.listener;

/**
 * desc:检查新版本回调
 */
public interface CheckNewVersionListener {
	/**更新版本已经执行完毕：取消，部分下载，或已下载新版*/
	public void onFinished();
}

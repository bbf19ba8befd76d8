/* Stand-in for com.xiaomi.market.sdk.XiaomiUpdateListener (Xiaomi app-store update SDK, served by no registry). */
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

/*
 * Stand-in for com.xiaomi.market.sdk.XiaomiUpdateAgent (Xiaomi app-store update SDK, served by no registry).
 * There is no app store here: update() always reports "no update" to the listener.
 */
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {

	/** The status on which CheckNewVersion ends the check without a dialog. */
	private static final int STATUS_NO_UPDATE = 3;

	private static XiaomiUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// 没有应用商店, 不会弹出
	}

	public static void setUpdateListener(XiaomiUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * Answers at once on the caller's thread, before returning, and ignores the context, whereas
	 * the SDK checks the store in the background.
	 */
	public static void update(Context context) {
		if (sListener != null) {
			sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}
}

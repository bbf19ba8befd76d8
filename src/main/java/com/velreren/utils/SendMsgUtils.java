/*
 * Wraps a what code and a payload in a pooled Message from the handler and queues it for that
 * handler's thread.
 */
package com.velreren.utils;

import android.os.Handler;

public class SendMsgUtils {

	public static void sendMsg(int what, Object obj, Handler handler) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}

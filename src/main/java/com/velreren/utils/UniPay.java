/*
 * Keeps the current payment order in static fields that the whole app shares, and passes a payment
 * request on to ToPay.tn.
 */
package com.velreren.utils;

import android.content.Context;

public class UniPay {

	public static String tn;
	public static String orderNo;
	public static int orderId;

	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private static String mMode = "00";

	/**
	 * Resets all three order fields, so no earlier order stays visible.
	 */
	public static void clearOrder() {
		orderId = 0;
		orderNo = null;
		tn = null;
	}

	/**
	 * Records the order in the static fields before forwarding; the ordernumber argument is stored
	 * as tn.
	 */
	public static void toPay(Context context, int orderId, String orderNo, String ordernumber) {
		UniPay.orderId = orderId;
		UniPay.orderNo = orderNo;
		UniPay.tn = ordernumber;
		ToPay.tn(context, tn);

	}

	public static void toPay(Context context, String tn) {
		ToPay.tn(context, tn);

	}

}

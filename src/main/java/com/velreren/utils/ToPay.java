/*
 * Launches the pay plugin for a trade number so that the result comes back to the calling screen.
 */
package com.velreren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.plugin.PayPluginActivity;

/**
 * 把交易流水号(tn)交给银联支付插件, 支付结果回到调用的Activity的onActivityResult (extra "pay_result")
 */
public class ToPay {

	private static final int REQUEST_PAY = 10;

	public static void tn(Context context, String tn) {
		Intent intent = new Intent(context, PayPluginActivity.class);
		intent.putExtra(PayPluginActivity.EXTRA_TN, tn);
		((Activity) context).startActivityForResult(intent, REQUEST_PAY);
	}

}

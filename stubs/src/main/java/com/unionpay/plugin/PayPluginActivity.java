/*
 * Stand-in for the UnionPay payment plug-in (billing SDK, served by no registry), started by
 * com.velreren.utils.ToPay with the transaction number. It takes no payment: it answers "cancel"
 * (unpaid), or "fail" without a tn, in the extra "pay_result", and finishes. Only a test's own call
 * to setAnswer may make it answer "success".
 */
package com.unionpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayPluginActivity extends Activity {

	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_PAY_RESULT = "pay_result";

	private static String sAnswer = "cancel";

	/** For tests only: the answer ("success", "fail" or "cancel") to the payments that follow. */
	public static void setAnswer(String answer) {
		sAnswer = answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra(EXTRA_TN);
		Intent data = new Intent();
		data.putExtra(EXTRA_PAY_RESULT, TextUtils.isEmpty(tn) ? "fail" : sAnswer);
		setResult(RESULT_OK, data);
		finish();
	}
}

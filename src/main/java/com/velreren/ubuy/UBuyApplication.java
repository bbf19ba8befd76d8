/*
 * Sets shared mall flags for this app after the base application's onCreate has run, so code
 * inside that call still sees the earlier values.
 */
package com.velreren.ubuy;

import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.MallApplication;
import com.velreren.utils.Const;

public class UBuyApplication extends MallApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		ConstB2.isB2BUBuy = true;
		ConstB2.isB2CInBuy = false;
		Const.DEVELOPER_MODE=BuildConfig.DEBUG;
	}

}

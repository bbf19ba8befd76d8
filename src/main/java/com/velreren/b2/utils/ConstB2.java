/*
 * Process-wide mutable state for the mall screens: the logged-in B2B user and B2C staff, the
 * current mall type, and flags that switch behaviour. isB2BUBuy picks the server host in Urls and
 * the login key in UpdateCartTask.
 */
package com.velreren.b2.utils;

import com.velreren.b2.entity.B2BUser;
import com.velreren.b2.entity.Staff;

public class ConstB2 {
	/**
	 * Replaced by UpdateCustomerTask after a confirmed save; its phone is sent by the cart update.
	 */
	public static B2BUser b2bUser;
	/**
	 * Its login name identifies the user in beauty-goods cart requests.
	 */
	public static Staff b2cStaff;
	public static int currentMallType;
	/*B2B*/
	public static final int B2B = 2;
	/*B2C*/
	public static final int B2C = 1;
	/**B2B uBuy --Begin--*/
	public static boolean isB2BUBuy = true;
	/**B2C in 本商城内购买 true代表在本商城内购买 */
	public static boolean isB2CInBuy = true;
	public static boolean isB2CInBuy_MZ = false;
	/**B2B uBuy --End--*/
	public static class MallType{
		/*女装*/
		public static final int CLOTHING =  1;
		/*箱包*/
		public static final int BAGS = 2;
		/*鞋帽*/
		public static final int SHOES = 3;
		/*服饰配件*/
		public static final int ACCESSORIES = 4;
		/*化妆品*/
		public static final int MAKEUPS = 5;
		/*美容产品*/
		public static final int BEAUTYGOODS = 6;
	}
}

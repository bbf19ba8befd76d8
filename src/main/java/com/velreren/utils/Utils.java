/*
 * Only a code strictly greater than Const.nowVersionCode counts as new.
 */
package com.velreren.utils;

public class Utils {
	
	public static boolean isNewVersion(int newVersionCode){
		if(newVersionCode>Const.nowVersionCode)return true;
		else return false;
	}

}

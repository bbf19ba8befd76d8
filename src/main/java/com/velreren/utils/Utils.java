package com.velreren.utils;

public class Utils {
	
	public static boolean isNewVersion(int newVersionCode){
		if(newVersionCode>Const2.nowVersionCode)return true;
		else return false;
	}

}

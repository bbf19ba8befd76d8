/*
 * Holds fixed campus-mall endpoints and getters that choose between the campus host and the
 * port-828 B2B host. Each getter reads ConstB2.isB2BUBuy on every call, so changing the flag at
 * runtime redirects every later request made through these getters.
 */
package com.velreren.b2.utils;

public class Urls {
	/**
	 * The city name is appended directly to this string by the caller.
	 */
	public static final String GET_UNIVERSITY_URL = "http://campus.mall.example/json/index.aspx?aim=getSchoolName&cityName=";
	public static final String UBUY_URL = "http://campus.mall.example";
	public static final String UBUY_INDEX_URL = "http://campus.mall.example/json/index.aspx";
	public static final String UBUY_GETPRODUCT_URL = "http://campus.mall.example/json/getproduct.aspx";
	public static final String UBUY_EXPRESS_URL = "http://campus.mall.example/json/index.aspx?aim=getpostinfor";
	/**
	 * A product id is appended to complete the request.
	 */
	public static final String UBUY_DESC_URL = "http://campus.mall.example/json/productdesc.aspx?id=";
	public static final String UBUY_PURCHASE_URL = "http://campus.mall.example/json/purchase.aspx";
	public static String getB2BIndexUrl() {
		return ConstB2.isB2BUBuy ? UBUY_INDEX_URL : "http://b2b.mall.example:828/json/index.aspx";
	}
	public static String getB2BGetProductUrl() {
		return ConstB2.isB2BUBuy ? UBUY_GETPRODUCT_URL : "http://b2b.mall.example:828/json/getproduct.aspx";
	}
	public static String getB2BUrl() {
		return ConstB2.isB2BUBuy ? UBUY_URL : "http://b2b.mall.example:828";
	}
	public static String getB2BItemDescUrl() {
		return ConstB2.isB2BUBuy ? UBUY_DESC_URL : "http://b2b.mall.example:828/json/productdesc.aspx?id=";
	}
	public static String getB2BPurchaseUrl() {
		return ConstB2.isB2BUBuy ? UBUY_PURCHASE_URL : "http://b2b.mall.example:828/json/purchase.aspx";
	}
	public static String getB2BUpdateTnUrl() {
		// In uBuy mode the transaction-number request goes to the general index endpoint,
		// otherwise to a separate page.
		return ConstB2.isB2BUBuy ? UBUY_INDEX_URL : "http://b2b.mall.example:828/json/YueJie.aspx";
	}
	
}

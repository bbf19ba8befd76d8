/*
 * Serializable product record of plain fields. Prices, postage and pruductNum are kept as strings,
 * not numbers, and propertys holds the option lists a buyer chooses from. The CartItem item
 * constructor reads id, title, discountPrice, imgUrl1 and both supplier fields, so those must be
 * filled before a product is added to a cart.
 */
package com.velreren.b2.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * A product or ad of the malls; propertys maps "颜色"/"码数" (or color/size) to their values.
 */
public class Item implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String supplierName;
	private String supplierLoginName;
	/**
	 * imgUrl1 is stored apart from imgUrls and is the image that a cart line copies.
	 */
	private String imgUrl1;
	private String[] imgUrls;
	private String linkUrl;
	private String marketPrice;
	/**
	 * Must parse as a number before the product is added to a cart, since CartItem multiplies it
	 * by the quantity through Float.valueOf.
	 */
	private String discountPrice;
	private String postage;
	private String pruductNum;
	/**
	 * Each key maps to all allowed values, e.g. "颜色" to an array of colours; the chosen colour and
	 * size reach CartItem as plain strings.
	 */
	private Map<String, String[]> propertys;
	private int height;
	private int width;
	private int hitNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getSupplierLoginName() {
		return supplierLoginName;
	}

	public void setSupplierLoginName(String supplierLoginName) {
		this.supplierLoginName = supplierLoginName;
	}

	public String getImgUrl1() {
		return imgUrl1;
	}

	public void setImgUrl1(String imgUrl1) {
		this.imgUrl1 = imgUrl1;
	}

	public String[] getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(String[] imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public String getPruductNum() {
		return pruductNum;
	}

	public void setPruductNum(String pruductNum) {
		this.pruductNum = pruductNum;
	}

	public Map<String, String[]> getPropertys() {
		return propertys;
	}

	public void setPropertys(Map<String, String[]> propertys) {
		this.propertys = propertys;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHitNum() {
		return hitNum;
	}

	public void setHitNum(int hitNum) {
		this.hitNum = hitNum;
	}
}

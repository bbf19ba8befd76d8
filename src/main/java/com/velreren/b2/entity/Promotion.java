/*
 * Serializable promotion record with supplier data, a time window, a start flag and the list of
 * B2BItem products it covers. The CartItem promotion constructor copies id, title, promotionPrice,
 * promotionPhoto and both supplier fields, so promotionPrice must be a numeric string before the
 * promotion can go in a cart.
 */
package com.velreren.b2.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * price 为原价, promotionPrice 为促销价
 */
public class Promotion implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String supplierName;
	private String supplierLoginName;
	private String promotionPhoto;
	/**
	 * price is kept as a string alongside promotionPrice; nothing here computes a discount from
	 * the two.
	 */
	private String price;
	private String promotionPrice;
	/**
	 * start is an explicit flag; no method compares startTime or endTime with the clock.
	 */
	private boolean start;
	private String startTime;
	private String endTime;
	private String desLink;
	/**
	 * Holds B2BItem, which is Serializable through Item, so the list serializes with the
	 * promotion.
	 */
	private ArrayList<B2BItem> itemList;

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

	public String getPromotionPhoto() {
		return promotionPhoto;
	}

	public void setPromotionPhoto(String promotionPhoto) {
		this.promotionPhoto = promotionPhoto;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	/**
	 * startTime and desLink are set only; neither has a getter.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setDesLink(String desLink) {
		this.desLink = desLink;
	}

	public ArrayList<B2BItem> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<B2BItem> itemList) {
		this.itemList = itemList;
	}
}

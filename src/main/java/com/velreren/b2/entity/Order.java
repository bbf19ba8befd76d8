/*
 * Serializable order record: number, status, times, prices as strings, payment fields, delivery
 * Address, the CartItem lines and nested sonOrders. Because Address and CartItem are Serializable
 * and the lists are ArrayLists, the whole tree, child orders included, can be written and read as
 * one object.
 */
package com.velreren.b2.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order; in UBuy mode sonOrders holds the order itself (ResourceMaker.parseOrderDetail).
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private int orderId;
	private String orderNo;
	private String status;
	private String createTime;
	private String payTime;
	/**
	 * tn is kept as an opaque string with a getter and setter.
	 */
	private String tn;
	private String totalPrice;
	private String postage;
	private String payType;
	/**
	 * originalPrice, totalPrice and yueJiePrice are separate strings; no method here derives one
	 * from another, so each must be set from its source.
	 */
	private String originalPrice;
	private String yueJiePrice;
	/**
	 * B2BCartItem carries its own settledMonthly, which this class never syncs with this flag.
	 */
	private boolean settledMonthly;
	private String supplierLoginName;
	private Address address;
	/**
	 * Typed as CartItem, so the list can also hold B2BCartItem lines.
	 */
	private ArrayList<CartItem> cartItems;
	/**
	 * Each child is a full Order with its own cart items and may itself hold sonOrders; null
	 * unless set.
	 */
	private ArrayList<Order> sonOrders;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * payTime and payType have setters only; nothing in this class reads them back.
	 */
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getYueJiePrice() {
		return yueJiePrice;
	}

	public void setYueJiePrice(String yueJiePrice) {
		this.yueJiePrice = yueJiePrice;
	}

	public boolean isSettledMonthly() {
		return settledMonthly;
	}

	public void setSettledMonthly(boolean settledMonthly) {
		this.settledMonthly = settledMonthly;
	}

	public String getSupplierLoginName() {
		return supplierLoginName;
	}

	public void setSupplierLoginName(String supplierLoginName) {
		this.supplierLoginName = supplierLoginName;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public ArrayList<CartItem> getCartItems() {
		return cartItems;
	}

	public void setCartItems(ArrayList<CartItem> cartItems) {
		this.cartItems = cartItems;
	}

	public ArrayList<Order> getSonOrders() {
		return sonOrders;
	}

	public void setSonOrders(ArrayList<Order> sonOrders) {
		this.sonOrders = sonOrders;
	}
}

/*
 * Holds the signed-in B2C staff member: login and display data, a mutable cart count and an
 * optional in-purchase event.
 */
package com.velreren.b2.entity;

/**
 * B2C用户 (ConstB2.b2cStaff)
 */
public class Staff {
	private int id;
	private String loginName;
	private String staffName;
	private String staffPhoto;
	private String phoneNum;
	/**
	 * Unlike the cart count in B2BUser, this one has a setter, so callers can update it in place
	 * after cart changes.
	 */
	private int cartItemNum;
	/**
	 * May be null when no event is set; callers must check before reading it.
	 */
	private InBuyItem inBuyItem;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getStaffPhoto() {
		return staffPhoto;
	}

	public void setStaffPhoto(String staffPhoto) {
		this.staffPhoto = staffPhoto;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public int getCartItemNum() {
		return cartItemNum;
	}

	public void setCartItemNum(int cartItemNum) {
		this.cartItemNum = cartItemNum;
	}

	public InBuyItem getInBuyItem() {
		return inBuyItem;
	}

	public void setInBuyItem(InBuyItem inBuyItem) {
		this.inBuyItem = inBuyItem;
	}
}

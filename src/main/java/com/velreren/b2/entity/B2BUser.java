/*
 * Holds the signed-in B2B user, built either by parsing the login JSON or by copying the current
 * ConstB2.b2bUser with new credentials. getCustomerPhone lets a chosen Customer stand in for the
 * user's own phone.
 */
package com.velreren.b2.entity;

import com.velreren.b2.utils.ConstB2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * B2B (校园专享) 用户 (ConstB2.b2bUser); userType "2" 为自己购买的学生
 */
public class B2BUser {
	private int id;
	private String name;
	private String phone;
	private String email;
	private String password;
	private String photo;
	private String userType;
	private int cartItemNum;
	private boolean firstLogin;
	private Customer selectedCustomer;

	/** 由登录返回的 json (也保存在 JsonTempPrefs 中) 生成用户, password 为 MD5 */
	public static B2BUser getUser(JSONObject json) throws JSONException {
		// Every key is required: org.json getters throw JSONException when one is missing or of
		// the wrong type. Keys differ from field names, e.g. "usertype", "car" and "firstlogin";
		// selectedCustomer is never read here and stays null.
		B2BUser user = new B2BUser();
		user.id = json.getInt("id");
		user.phone = json.getString("phone");
		user.name = json.getString("name");
		user.email = json.getString("email");
		user.password = json.getString("password");
		user.userType = json.getString("usertype");
		user.photo = json.getString("photo");
		user.cartItemNum = json.getInt("car");
		user.firstLogin = json.getBoolean("firstlogin");
		return user;
	}

	/** 复制当前用户 (ConstB2.b2bUser) 并替换密码, 手机和邮箱 */
	public static B2BUser getUser(String password, String phone, String email) {
		B2BUser user = new B2BUser();
		// ConstB2.b2bUser must be non-null before this call. The selected Customer is shared by
		// reference, not copied.
		B2BUser current = ConstB2.b2bUser;
		user.id = current.id;
		user.name = current.name;
		user.userType = current.userType;
		user.photo = current.photo;
		user.cartItemNum = current.cartItemNum;
		user.firstLogin = current.firstLogin;
		user.selectedCustomer = current.selectedCustomer;
		user.password = password;
		user.phone = phone;
		user.email = email;
		return user;
	}

	/** 地址, 结算和退货所用的手机: 推广员选中的客户的手机, 否则为自己的手机 */
	public String getCustomerPhone() {
		// E.g. with a Customer selected, its phone is returned even if null; after
		// setSelectedCustomer(null) the user's own phone is returned again.
		return selectedCustomer != null ? selectedCustomer.getPhone() : phone;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoto() {
		return photo;
	}

	public String getUserType() {
		return userType;
	}

	public int getCartItemNum() {
		return cartItemNum;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public void setSelectedCustomer(Customer selectedCustomer) {
		this.selectedCustomer = selectedCustomer;
	}
}

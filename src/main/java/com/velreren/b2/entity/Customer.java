/*
 * Serializable record of one customer a promoter serves: salon name, contact person and an address
 * split the same way as Address. B2BUser can hold one as selectedCustomer, whose phone
 * getCustomerPhone returns in place of the user's.
 */
package com.velreren.b2.entity;

import java.io.Serializable;

/**
 * 推广员的客户(美容院)
 */
public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String salonName;
	private String contact;
	/**
	 * B2BUser.getCustomerPhone reads this phone; a null here is returned as is, not replaced by
	 * the user's phone.
	 */
	private String phone;
	private String email;
	/**
	 * Province, city, county, street and postalCode mirror the Address fields one for one, as free
	 * strings.
	 */
	private String province;
	private String city;
	private String county;
	private String street;
	private String postalCode;
	private String lineTel;

	public String getSalonName() {
		return salonName;
	}

	public void setSalonName(String salonName) {
		this.salonName = salonName;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getLineTel() {
		return lineTel;
	}

	public void setLineTel(String lineTel) {
		this.lineTel = lineTel;
	}
}

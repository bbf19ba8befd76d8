/*
 * Serializable holder of one delivery address together with its courier and delivery data. Every
 * field except the int id is a free string with no checking, and the accessors only read and write
 * the fields, so empty or null values pass through unchanged.
 */
package com.velreren.b2.entity;

import java.io.Serializable;

public class Address implements Serializable {
	/**
	 * Java serialization compares this value when reading back a stored Address, so it must stay
	 * in step with the stored data.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String consignee;
	/**
	 * Province, city and county hold region names as separate strings, the same split used by
	 * Customer and University.
	 */
	private String province;
	private String city;
	private String county;
	private String street;
	private String postalCode;
	private String phone;
	private String lineTel;
	private String email;
	/**
	 * The express name, number and deliveryTime are carried with the address rather than with
	 * Order.
	 */
	private String expressName;
	private String expressNo;
	private String deliveryTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLineTel() {
		return lineTel;
	}

	public void setLineTel(String lineTel) {
		this.lineTel = lineTel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
}

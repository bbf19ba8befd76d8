package com.velreren.b2.entity;

/**
 * toString returns contact, so widgets that render toString show the contact name, or null until
 * setContact.
 */
public class Supplier {
	private String phone;
	private String contact;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	@Override
	public String toString() {
		return contact;
	}
}

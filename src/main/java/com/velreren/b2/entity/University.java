/*
 * Serializable university record with its province, city and county kept as separate strings.
 */
package com.velreren.b2.entity;

import java.io.Serializable;

/**
 * id 0 is the placeholder for "no university in this region".
 */
public class University implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String province;
	private String city;
	private String county;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * Returns name, so any adapter that renders toString shows the university name directly; a
	 * null name is returned as null.
	 */
	@Override
	public String toString() {
		return name;
	}
}

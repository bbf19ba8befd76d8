/*
 * Serializable set of search filters, all plain strings that stay null until set; nothing here
 * splits or checks the comma lists in types and brands.
 */
package com.velreren.b2.entity;

import java.io.Serializable;

/**
 * 搜索条件: types 和 brands 为逗号分隔的 Type.type 和 Brand.id
 */
public class SearchItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String keywords;
	private String types;
	private String brands;

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getBrands() {
		return brands;
	}

	public void setBrands(String brands) {
		this.brands = brands;
	}
}

package com.velreren.b2.entity;

/**
 * Search-filter category: type is the code that SearchItem.types joins, name is what is shown, and
 * checked starts false and follows SearchBrandAdapter clicks.
 */
public class Type {
	private String type;
	private String name;
	private boolean checked;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

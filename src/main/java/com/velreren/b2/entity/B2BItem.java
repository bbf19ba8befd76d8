/*
 * An Item that also stores an itemType number, settable but with no getter.
 */
package com.velreren.b2.entity;

public class B2BItem extends Item {
	private int itemType;

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}

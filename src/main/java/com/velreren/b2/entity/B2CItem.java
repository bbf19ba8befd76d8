/*
 * An item that also records which mall type it belongs to.
 */
package com.velreren.b2.entity;

public class B2CItem extends Item {
	private int mallType;

	public int getMallType() {
		return mallType;
	}

	public void setMallType(int mallType) {
		this.mallType = mallType;
	}
	
}

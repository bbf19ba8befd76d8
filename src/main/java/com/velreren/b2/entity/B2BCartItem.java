/*
 * Extends the serializable CartItem with per-order data, so a row from an order or return list
 * also carries its order number, creation time and monthly-settlement flag.
 */
package com.velreren.b2.entity;

/**
 * 订单或退货中的商品: status 为退货状态, remark 为退货原因
 */
public class B2BCartItem extends CartItem {
	/**
	 * Mirrors Order's settledMonthly at item level; nothing in this class keeps the two in step.
	 */
	private boolean settledMonthly;
	private String status;
	private String remark;
	private String orderNo;
	private String createTime;

	public boolean isSettledMonthly() {
		return settledMonthly;
	}

	public void setSettledMonthly(boolean settledMonthly) {
		this.settledMonthly = settledMonthly;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

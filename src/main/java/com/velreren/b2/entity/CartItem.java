/*
 * Serializable cart line built from either an Item or a Promotion through one private constructor
 * that copies name, price, image and supplier data and precomputes the formatted line total. The
 * promotion flag records which source was used, and check starts true for every instance,
 * including ones from the no-arg constructor that setters fill in later.
 */
package com.velreren.b2.entity;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 购物车中的商品; 新建的商品默认选中 (CartFragment 的初始合计包含所有商品)
 */
public class CartItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int productId;
	private String name;
	private String supplierLoginName;
	private String supplierName;
	private String price;
	private String totalPrice;
	private String imgUrl;
	private String color;
	private String size;
	private int num;
	private boolean promotion;
	private boolean check = true;

	/**
	 * Leaves totalPrice null until setTotalPrice, for lines filled field by field.
	 */
	public CartItem() {
	}

	/** 把商品加入购物车: id 为商品 id, 单价为折扣价 */
	public CartItem(Item item, String color, String size, int num) {
		// An item line uses the discount price and the first image.
		this(item.getId(), item.getTitle(), item.getDiscountPrice(), item.getImgUrl1(),
				item.getSupplierLoginName(), item.getSupplierName(), color, size, num);
	}

	/** 把促销加入购物车: id 为促销 id, 单价为促销价 */
	public CartItem(Promotion promotion, String color, String size, int num) {
		this(promotion.getId(), promotion.getTitle(), promotion.getPromotionPrice(), promotion.getPromotionPhoto(),
				promotion.getSupplierLoginName(), promotion.getSupplierName(), color, size, num);
		// Set after delegation because the shared constructor cannot tell the two sources apart.
		this.promotion = true;
	}

	private CartItem(int id, String name, String price, String imgUrl, String supplierLoginName,
			String supplierName, String color, String size, int num) {
		this.id = id;
		// productId starts equal to id for both sources; they diverge only through the setters.
		this.productId = id;
		this.name = name;
		this.price = price;
		this.imgUrl = imgUrl;
		this.supplierLoginName = supplierLoginName;
		this.supplierName = supplierName;
		this.color = color;
		this.size = size;
		this.num = num;
		// Price must be a numeric string, since Float.valueOf throws on null or text. E.g. price
		// "12.5" and num 3 give 37.5, formatted as "37.50". The total is computed only here, so
		// setNum and setPrice leave totalPrice as it was.
		this.totalPrice = new DecimalFormat("#0.00").format(Float.valueOf(price) * num);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSupplierLoginName() {
		return supplierLoginName;
	}

	public void setSupplierLoginName(String supplierLoginName) {
		this.supplierLoginName = supplierLoginName;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isPromotion() {
		return promotion;
	}

	public void setPromotion(boolean promotion) {
		this.promotion = promotion;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

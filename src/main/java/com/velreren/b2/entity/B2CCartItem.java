package com.velreren.b2.entity;

/**
 * 客户端的CartItem，用于保存购物车的商品
 * 
 */
public class B2CCartItem extends CartItem {
	
}

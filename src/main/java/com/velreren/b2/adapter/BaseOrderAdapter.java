/*
 * Base list adapter for orders, adding methods to append orders or replace the whole list.
 */
package com.velreren.b2.adapter;

import android.widget.BaseAdapter;

import com.velreren.b2.entity.Order;

import java.util.ArrayList;

public abstract class BaseOrderAdapter extends BaseAdapter {

	public abstract void addOrders(ArrayList<Order> orders);
	public abstract void setOrders(ArrayList<Order> orders);

}

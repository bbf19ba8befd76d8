/*
 * List adapter whose rows come entirely from the ViewCreator and inflater kept by its base class.
 */
package com.velreren.b2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 由 ViewCreator 创建新行、复用行时重新绑定数据。
 */
public class B2CCommonAdapter<T> extends B2CAbstractAdapter<T> {

	public B2CCommonAdapter(LayoutInflater inflater, ViewCreator<T> creator) {
		super(inflater, creator);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		// A fresh view is returned without an updateView call, so createView must bind the item
		// itself; recycled rows are rebound in place.
		if (convertView == null) {
			return mCreator.createView(mInflater, position, item);
		}
		mCreator.updateView(convertView, position, item);
		return convertView;
	}
}

/*
 * Grid adapter over either a Type array or a Brand array, chosen by the constructor; whenever
 * mTypes is set it wins over mBrands. Every cell is a plain CheckBox whose state is read from the
 * entity on bind and written back on click, so selections live in the entity arrays rather than in
 * the views.
 */
package com.velreren.b2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.velreren.b2.entity.Brand;
import com.velreren.b2.entity.Type;

/**
 * 搜索对话框中的分类或品牌格子：每格一个 CheckBox，选中状态取自并写回 Type/Brand 的 checked。
 */
public class SearchBrandAdapter extends BaseAdapter {

	private Context mContext;
	private Type[] mTypes;
	private Brand[] mBrands;

	public SearchBrandAdapter(Context context, Type[] types) {
		this.mContext = context;
		this.mTypes = types;
	}

	public SearchBrandAdapter(Context context, Brand[] brands) {
		this.mContext = context;
		this.mBrands = brands;
	}

	@Override
	public int getCount() {
		return (mTypes != null) ? mTypes.length : mBrands.length;
	}

	@Override
	public Object getItem(int position) {
		return (mTypes != null) ? mTypes[position] : mBrands[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells are always CheckBoxes created below, so this cast holds.
		CheckBox cb = (CheckBox) convertView;
		if (cb == null) {
			cb = new CheckBox(mContext);
		}
		if (mTypes != null) {
			cb.setText(mTypes[position].getName());
			cb.setChecked(mTypes[position].isChecked());
		} else {
			cb.setText(mBrands[position].getName());
			cb.setChecked(mBrands[position].isChecked());
		}
		// A new listener is attached on every bind, so a recycled box writes to the entity at its
		// current position.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if (mTypes != null) {
					mTypes[position].setChecked(checked);
				} else {
					mBrands[position].setChecked(checked);
				}
			}
		});
		return cb;
	}
}

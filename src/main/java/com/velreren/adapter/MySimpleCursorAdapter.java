/*
 * Thin subclass that passes every constructor argument, including flags, straight to the support
 * SimpleCursorAdapter and adds no behavior of its own.
 */
package com.velreren.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * 省市县 Spinner 用的 SimpleCursorAdapter（support 版，低版本也有 flags 构造方法）。
 */
public class MySimpleCursorAdapter extends SimpleCursorAdapter {

	public MySimpleCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}

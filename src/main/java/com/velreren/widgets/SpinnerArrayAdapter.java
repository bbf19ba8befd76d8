/*
 * Passes straight to ArrayAdapter, whose three-argument form needs resource to be a layout that is
 * itself a TextView.
 */
package com.velreren.widgets;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner 用的 ArrayAdapter，每项显示 toString()。
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

	public SpinnerArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}

/*
 * TabContentFactory that returns a new blank View on every call, whatever the tag, built from the
 * context given at construction.
 */
package com.velreren.b2.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab 的内容由 fragment 另行放入容器，这里只给 TabHost 一个空的 View。
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}

/*
 * Image pager for the magazine reader: HackPagerAdapter builds each page from the URL array, and
 * this subclass only adds a tap listener that asks the hosting reader activity to toggle its
 * controls.
 */
package com.velreren.magazine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.b2.adapter.HackPagerAdapter;
import com.velreren.library.MagazineReaderActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 杂志阅读：每页一张图，点击页面切换 ActionBar 和底部控件的显示。
 */
public class ReaderPagerAdapter extends HackPagerAdapter {
	private Context mContext;

	public ReaderPagerAdapter(Context context, ImageLoader imageLoader,
			ArrayList<String> imageUrls) {
		// The superclass takes an array, so the list is copied once here, and later changes to
		// imageUrls do not reach the adapter.
		super(context, imageLoader, imageUrls.toArray(new String[imageUrls.size()]));
		mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View page = (View) super.instantiateItem(view, position);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the context is not a MagazineReaderActivity, the tap does nothing instead
				// of failing the cast.
				if (mContext instanceof MagazineReaderActivity) {
					((MagazineReaderActivity) mContext).toggle();
				}
			}
		});
		return page;
	}
}

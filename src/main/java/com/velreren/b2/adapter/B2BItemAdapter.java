/*
 * Binds a list of B2B items to recycled rows, filling each with the title, a cached thumbnail, the
 * discount price and a struck-through market price. Tapping a thumbnail adds one to that item's
 * hit count in memory and starts a detail-fetch task on the shared limited executor. The task is
 * tagged as a search result only when the adapter was built with isSearch set. addItems appends to
 * the current list and setItems replaces it, and both refresh the view.
 */
package com.velreren.b2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.task.GetItemDetailTask;
import com.velreren.flow.InSquareWidthImageView;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class B2BItemAdapter extends BaseAdapter {

	/**
	 * The constructor swaps a null list for an empty one, but setItems can store null; getCount
	 * then reports 0 and addItems skips the append.
	 */
	private ArrayList<B2BItem> mItemList;

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private boolean isSearch;

	public B2BItemAdapter(Context context, LayoutInflater inflater,
			ArrayList<B2BItem> itemList, ImageLoader imageLoader,
			boolean isSearch) {
		super();
		if (itemList == null) {
			this.mItemList = new ArrayList<B2BItem>(0);
		} else {
			this.mItemList = itemList;
		}
		this.context = context;
		this.imageLoader = imageLoader;
		// resetViewBeforeLoading clears a recycled image view so the previous item's picture does
		// not show while the new one loads, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.inflater = inflater;
		this.isSearch = isSearch;
	}

	public void addItems(ArrayList<B2BItem> items) {
		if (mItemList != null) {
			mItemList.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * The caller's list is kept by reference, so a later addItems appends into that same list
	 * object.
	 */
	public void setItems(ArrayList<B2BItem> items) {
		this.mItemList = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mItemList == null) ? 0 : mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the B2BItem; callers must look items up by
		// index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position is expected to be below getCount, so it indexes the current list directly.
		final B2BItem item = mItemList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_b2b_multi_column_item, null);
			holder = new ViewHolder();
			holder.image = (InSquareWidthImageView) convertView
					.findViewById(R.id.thumbnail);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			holder.tvPmhPrice = (TextView) convertView
					.findViewById(R.id.pmhPrice);
			holder.tvMarketPrice = (TextView) convertView
					.findViewById(R.id.marketPrice);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(item.getTitle());
		imageLoader.displayImage(item.getImgUrl1(), holder.image, options);

		// The listener is set again on every bind because the row may be recycled, and the
		// captured final item must be the one now shown.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setHitNum(item.getHitNum() + 1);
				// With isSearch false the fragment tag passed is null.
				new GetItemDetailTask(context,
						item.getId(), isSearch ? B2BTransFragment.FragmentTag.SEARCH_RESULT
								: null).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			}
		});
		holder.image.invalidate();

		String pmhPrice = item.getDiscountPrice();
		String marketPrice = item.getMarketPrice();
		holder.tvPmhPrice.setText("￥" + pmhPrice);
		holder.tvMarketPrice.setText("￥" + marketPrice);
		// Strike-through is added to the paint's flags, keeping anti-aliasing.
		holder.tvMarketPrice.getPaint().setFlags(
				holder.tvMarketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		return convertView;
	}

	private class ViewHolder {
		public InSquareWidthImageView image;
		public TextView text, tvPmhPrice, tvMarketPrice;
	}
}

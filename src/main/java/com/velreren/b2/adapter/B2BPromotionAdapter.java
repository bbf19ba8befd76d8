/*
 * Feeds a multi-column grid of promotions, binding each Promotion to a square picture, a title, a
 * promotion price, a struck-through original price and a time line. Tapping a tile starts
 * GetPromotionDetailTask for that promotion's id on Const.LIMITED_TASK_EXECUTOR. The list is held
 * by reference: addItems appends to it and setItems replaces it, and each then calls
 * notifyDataSetChanged so the grid redraws.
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

import com.velreren.b2.entity.Promotion;
import com.velreren.b2.task.GetPromotionDetailTask;
import com.velreren.flow.InSquareWidthImageView;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.huewu.pla.lib.MultiColumnListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class B2BPromotionAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context mContext;
	private ArrayList<Promotion> mPromotionList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
    private MultiColumnListView mWaterfallView;

    public B2BPromotionAdapter(Context mContext, LayoutInflater inflater, ArrayList<Promotion> proList,
							  ImageLoader imageLoader, MultiColumnListView mWaterfallView) {
		// A null list from the caller becomes an empty one; setItems can still store null, which
		// getCount reports as zero items.
		if (proList == null) {
			mPromotionList = new ArrayList<Promotion>(0);
		} else {
			mPromotionList = proList;
		}
		this.mContext = mContext;
		this.imageLoader = imageLoader;
		// resetViewBeforeLoading clears a recycled tile before its new picture arrives, pictures
		// are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
		this.options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		this.inflater = inflater;
        this.mWaterfallView = mWaterfallView;
	}


	public void addItems(ArrayList<Promotion> proList) {
		// addAll writes into the list object given to the constructor or setItems, so the caller's
		// list grows too; the grid is notified even when nothing was added.
		if(mPromotionList != null){
			mPromotionList.addAll(proList);
		}
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<Promotion> proList) {
		// Keeps the caller's list itself, not a copy, so later changes to it show after the next
		// notify.
		mPromotionList = proList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPromotionList == null ? 0 : mPromotionList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Promotion item = mPromotionList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_b2b_multi_column_promotion, null);
			holder = new ViewHolder();
			holder.image = (InSquareWidthImageView) convertView
					.findViewById(R.id.thumbnail);// 为h*h的imageview，不需要设定layout_height属性
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvPromotionPrice = (TextView) convertView.findViewById(R.id.tvPromotionPrice);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String title = item.getTitle();
		holder.tvTitle.setText(title);
		imageLoader.displayImage(item.getPromotionPhoto(), holder.image,options);

        // The listener is replaced on every bind, so a recycled tile opens the promotion it now
        // shows, using the id captured in item.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {//发起一个GetPromotionDetailTask
				new GetPromotionDetailTask(mContext, item.getId()).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			}
		});

		holder.image.invalidate();
		String sPromotionPrice = item.getPromotionPrice();
		String sPrice = item.getPrice();
		// Prices are the stored strings placed after a yuan sign, for example "￥9.90", with no
		// number formatting.
		holder.tvPromotionPrice.setText("￥"+sPromotionPrice);
		holder.tvPrice.setText("￥"+sPrice);
		//中划线
		holder.tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// A started promotion shows the end label plus getEndTime(); one not yet started shows two
		// fixed strings and no date.
		if(item.isStart()){
			//显示结束时间
			holder.tvTime.setText(mContext.getString(R.string.endDay)+item.getEndTime());
		}else{
			//显示开始时间
			holder.tvTime.setText(mContext.getString(R.string.notStarted)+mContext.getString(R.string.startDay));
		}

		return convertView;
	}

	/**
	 * Tile views cached in each tile's tag.
	 */
	private class ViewHolder {
		public InSquareWidthImageView image;
		public TextView tvTitle;
		public TextView tvPromotionPrice;
		public TextView tvPrice;
		public TextView tvTime;
	}
}

/*
 * Lists refund requests, one row per B2BCartItem, showing the image, the name with an optional
 * color, the quantity, the unit and total price, the reason, the order number, the creation time
 * and a refund status label. The list is held by reference: setItems swaps it, addItems appends to
 * it, and both redraw the list. Rows reuse cached views through a ViewHolder, and images load
 * asynchronously through the shared ImageLoader.
 */
package com.velreren.b2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.b2.entity.B2BCartItem;
import com.velreren.mallLib.R;
import com.velreren.utils.PControler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ApplyRefundAdapter extends BaseAdapter {

	private ArrayList<B2BCartItem> mItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public ApplyRefundAdapter(Context context, LayoutInflater inflater,
							  ArrayList<B2BCartItem> items, ImageLoader imageLoader) {
		// A null list becomes an empty one, so the count starts at 0.
		if (items == null) {
			mItems = new ArrayList<B2BCartItem>(0);
		} else {
			mItems = items;
		}
		mContext = context;
		this.mImageLoader = imageLoader;
		// Images are cached in memory and on disk, and decoded as RGB_565 at two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mInflater = inflater;
	}

	public void addItems(ArrayList<B2BCartItem> moreItems) {
		if (mItems != null) {
			mItems.addAll(moreItems);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Accepts null; getCount then reports 0 rows.
	 */
	public void setItems(ArrayList<B2BCartItem> items) {
		mItems = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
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
		B2BCartItem cartItem = mItems.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_b2b_apply_refund_list,
					null);

			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvApplyRefund = (TextView) convertView
					.findViewById(R.id.tvApplyRefund);
			holder.tvRemark = (TextView) convertView
					.findViewById(R.id.tvRemark);
			holder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tvOrderNo);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tvCreateTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = cartItem.getImgUrl();
		// An empty URL loads nothing into ivPic.
		if (PControler2.isNotEmpty(imgUrl)) {
			mImageLoader.displayImage(imgUrl, holder.ivPic, mOptions);
		}

		// Full-width commas are removed before the empty check, so a color made only of such
		// commas counts as empty. A color of "，" shows just the name, while "A，B" shows the name
		// followed by （A，B）.
		if (PControler2.isEmpty(cartItem.getColor().replace("，", ""))) {
			holder.tvName.setText(mContext.getString(R.string.productName_)
					+ cartItem.getName());
		} else {
			holder.tvName.setText(mContext.getString(R.string.productName_)
					+ cartItem.getName() + "（" + cartItem.getColor() + "）");
		}

		// Example: with num 3, this reads the num label followed by x3.
		holder.tvNum.setText(mContext.getString(R.string.num) + "x"
				+ cartItem.getNum());

		holder.tvPrice.setText(mContext.getString(R.string.singlePrice)
				+ cartItem.getPrice() + "\n"
				+ mContext.getString(R.string.totalPrice)
				+ cartItem.getTotalPrice());
		holder.tvRemark.setText(mContext.getString(R.string.refundReason_)
				+ cartItem.getRemark());
		holder.tvOrderNo.setText(mContext.getString(R.string.orderNo_)
				+ cartItem.getOrderNo());
		holder.tvCreateTime.setText(mContext
				.getString(R.string.refundCreateTime_)
				+ cartItem.getCreateTime());

		// Status must be empty or integer text. Empty maps to -2, which, like any value other than
		// -1, 0 or 1, keeps the default label haveAppliedRefund.
		int strId = R.string.haveAppliedRefund;

		String status = cartItem.getStatus();
		int statusInt = -2;
		if (PControler2.isNotEmpty(status)) {
			statusInt = Integer.valueOf(status);
		}

		switch (statusInt) {
			case -1:

				strId = R.string.notAgreeRefund;
				break;
			case 0:

				strId = R.string.haveAppliedRefund;
				break;
			case 1:

				strId = R.string.haveAgreeRefund;
				break;
			default:
				break;
		}
		holder.tvApplyRefund.setText(mContext
				.getString(R.string.refundStatus_)
				+ mContext.getString(strId));

		return convertView;
	}

	/**
	 * Views of a row, kept in its tag so that a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public ImageView ivPic;
		public TextView tvName;
		public TextView tvNum;
		public TextView tvPrice;
		public TextView tvApplyRefund;
		public TextView tvRemark;
		public TextView tvOrderNo;
		public TextView tvCreateTime;
	}

}

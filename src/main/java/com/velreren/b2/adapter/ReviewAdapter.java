/*
 * Shows Review objects in a two-line platform list row; the list can be replaced or extended at
 * runtime, and each change is followed by notifyDataSetChanged so the list redraws.
 */
package com.velreren.b2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreren.b2.entity.Review;

import java.util.ArrayList;

/**
 * 商品评价列表：每行显示评价内容，以及评分和时间。
 */
public class ReviewAdapter extends BaseAdapter {

	private ArrayList<Review> mReviews;
	private LayoutInflater mInflater;

	public ReviewAdapter(LayoutInflater inflater, ArrayList<Review> reviews) {
		this.mInflater = inflater;
		// A null list becomes an empty one, so getCount and addReviews work right after
		// construction.
		this.mReviews = (reviews == null) ? new ArrayList<Review>(0) : reviews;
	}

	public void addReviews(ArrayList<Review> reviews) {
		// Only setReviews can make mReviews null; in that case the new reviews are dropped but the
		// refresh still runs.
		if (mReviews != null) {
			mReviews.addAll(reviews);
		}
		notifyDataSetChanged();
	}

	public void setReviews(ArrayList<Review> reviews) {
		mReviews = reviews;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mReviews == null) ? 0 : mReviews.size();
	}

	@Override
	public Object getItem(int position) {
		return mReviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Review review = mReviews.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(review.getDesc());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(review.getScore() + "分  "
				+ review.getCreateTime());
		return convertView;
	}
}

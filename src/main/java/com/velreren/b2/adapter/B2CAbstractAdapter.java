/*
 * Generic list adapter base that keeps its items in mDataCache, which is null until data arrives,
 * and leaves row creation to subclasses through the ViewCreator. update empties the previous list
 * in place before taking the new one, and add creates an ArrayList on first use. The add, update
 * and exchange methods notify the view, and remove does so only when there is data; clear on its
 * own does not.
 */
package com.velreren.b2.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * B2C 通用adapter
 */
public abstract class B2CAbstractAdapter<T> extends BaseAdapter {

	protected List<T> mDataCache;
	protected ViewCreator<T> mCreator;
	protected LayoutInflater mInflater;

    public B2CAbstractAdapter(LayoutInflater inflater,ViewCreator<T> creator) {
		this.mInflater = inflater;
        this.mCreator = creator;
    }

	public void update(List<T> newData) {
		// Clearing empties the old list object itself, so a list the caller passed in earlier ends
		// up empty too.
		clear();
		mDataCache = newData;
		notifyDataSetChanged();
	}

	public void clear() {
		if (mDataCache != null) {
			mDataCache.clear();
			mDataCache = null;
		}
	}

	public void add(List<T> set) {
		if(mDataCache==null){
			mDataCache=new ArrayList<>();
		}
		mDataCache.addAll(set);
		notifyDataSetChanged();
	}

	public void add(T t) {
		if(mDataCache==null){
			mDataCache=new ArrayList<>();
		}
		mDataCache.add(t);
		notifyDataSetChanged();
	}

	//交换位置
	public void exchange(int first,int second){
		// Orders the indices without a temporary variable: with first 5 and second 2, second
		// becomes 7, first 2, then second 5.
		if(first > second){
			second = second + first;
			first = second - first;
			second = second - first;
		}

		T itemEnd = getItem(second);
		T itemStart = getItem(first);
		mDataCache.set(first,itemEnd);
		mDataCache.set(second,itemStart);
		notifyDataSetChanged();
	}

	public void remove(int position){
		if(mDataCache!=null){
			mDataCache.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mDataCache==null?0:mDataCache.size();
	}

	@Override
	public T getItem(int position) {
		return mDataCache==null?null:mDataCache.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

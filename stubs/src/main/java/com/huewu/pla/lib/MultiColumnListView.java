/*
 * Stand-in for com.huewu.pla.lib.MultiColumnListView (the PLA waterfall list with load-more), which no
 * registry serves. Only the members the project calls: a plain one-column ListView that calls its
 * OnLoadMoreListener once the list has been scrolled down to its end (a list that fits the screen never is),
 * and not again until onLoadMoreComplete().
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Being an android.widget.ListView, this class accepts ListView calls and casts that the library's
 * own class would not, since that class builds on its own PLA_ListView instead.
 */
public class MultiColumnListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollListener mOnScrollListener;
	private boolean mLoadingMore;

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// 已滚动过且最后一项可见: 加载更多
				if (mOnLoadMoreListener != null && !mLoadingMore && firstVisibleItem > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					mLoadingMore = true;
					mOnLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	/** Keeps the caller's listener (the pull-to-refresh wrapper sets one) beside the load-more check. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
	}
}

/*
 * Paged, pull-to-refresh list of refund applications. GetApplyRefundsTask fetches a page and
 * reports back through onGetMoreItemsFinish. A pull requests page 1 and replaces the items.
 * Reaching the last row requests the next page and appends it, and the footer's visibility marks a
 * page request as in flight. Pull and upward-drag events ask a HomePageFragment target to slide
 * its title, and the adapter is kept when the view is rebuilt.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velreren.b2.adapter.ApplyRefundAdapter;
import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.task.GetApplyRefundsTask;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ApplyRefundPtrListFragment extends BaseLoaderFragment {
	private ProgressBar mLoading;
	private PullToRefreshListView mPullRefreshListView;
	private View mFooterView;
	private ApplyRefundAdapter mAdapter;
	/**
	 * Set when an appended page comes back empty, which stops further paging until the next result
	 * resets it.
	 */
	private boolean mIsEndOfList;
	private LayoutInflater mInflater;
	/**
	 * Number of the last page requested; reset to 1 by a refresh and stepped back when a page load
	 * returns null.
	 */
	private int mPageIndex;
	/**
	 * Touch Y from the previous move event; 0 means no sample yet in the current gesture.
	 */
	private float mLastY;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		final Fragment targetFragment = getTargetFragment();
		mInflater = inflater;
		View v = inflater.inflate(R.layout.layout_b2_order_list, container, false);
		
		mLoading = (ProgressBar) v.findViewById(R.id.loading);
		PControler2.setLoadingProgressBarIcon(getActivity(), mLoading, "9");
		
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.ptrlvOrders);
		mFooterView = inflater.inflate(R.layout.footer_view_loading, null);
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.addFooterView(mFooterView);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = getString(R.string.lastUpdate) + DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				new GetApplyRefundsTask(ApplyRefundPtrListFragment.this, 1).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The footer doubles as a lock: it is shown before the request and hidden only in
				// showMoreItems, so one next-page load runs at a time. From page 1 this requests
				// page 2.
				if (!mIsEndOfList && mFooterView.getVisibility() == View.GONE) {
					mFooterView.setVisibility(View.VISIBLE);
					mPageIndex++;

					new GetApplyRefundsTask(ApplyRefundPtrListFragment.this, mPageIndex).executeOnExecutor(
							Const.LIMITED_TASK_EXECUTOR);
				}

			}
		});

		mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				switch (state) {
				case PULL_TO_REFRESH:
				case OVERSCROLLING:
					// Pulling down or overscrolling asks the home page to bring its title back
					// down.
					if (targetFragment instanceof HomePageFragment) {
						((HomePageFragment) targetFragment).slidTitle(HomePageFragment.Direction.DOWN);
					}
					break;
				default:
					break;
				}
			}
		});
		
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					// A move more than 1 pixel upward since the last sample slides the title up;
					// the first move of a gesture only records its Y.
					if (mLastY != 0 && mLastY - event.getY() > 1) {
						if (targetFragment instanceof HomePageFragment) {
							((HomePageFragment) targetFragment).slidTitle(HomePageFragment.Direction.UP);
						}
					}
					mLastY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					mLastY = 0;
					break;
				default:
					break;
				}
				// Returning false leaves the event to the list so normal scrolling continues.
				return false;
			}
		});

		// If the view is rebuilt with data already loaded, the old adapter is reattached.
		// Otherwise setRefreshing starts a refresh (it does not fire onRefresh) and page 1 is fetched.
		if (mAdapter != null) {
			if (mLoading.getVisibility() == View.VISIBLE) {
				mLoading.setVisibility(View.GONE);
			}
			mPullRefreshListView.setAdapter(mAdapter);
		} else {
			mPullRefreshListView.setRefreshing(false);
			new GetApplyRefundsTask(ApplyRefundPtrListFragment.this, 1).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
		}

		return v;
	}
	
	
	public void onGetMoreItemsFinish(final ArrayList<B2BCartItem> moreItems) {
		// The task may finish after the fragment is detached; then no view is updated.
		if (getActivity() != null) {
			showMoreItems(moreItems);
		}
	}
	
	private void showMoreItems(ArrayList<B2BCartItem> moreItems) {
		
		mIsEndOfList = false;
		if (moreItems != null) {
			if (mAdapter == null) {
				mAdapter = new ApplyRefundAdapter(getActivity(), mInflater, null, imageLoader);
				mPullRefreshListView.setAdapter(mAdapter);
			}
			// A running refresh marks this result as page 1, so the list is replaced; otherwise it
			// is a next page and is appended.
			if (mPullRefreshListView.isRefreshing()) {
				mPageIndex = 1;
				mAdapter.setItems(moreItems);
				mPullRefreshListView.onRefreshComplete();
			} else {
				mAdapter.addItems(moreItems);
				if (moreItems.isEmpty()) {
					mIsEndOfList = true;
				}
			}
		} else {
			// A null result is a failed load: a refresh just ends, while paging steps the index
			// back so the same page is retried, e.g. failed page 3 leaves index 2 and the next
			// scroll asks for 3 again.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			} else {
				--mPageIndex;
			}
		}
		
		// Both indicators are hidden after every result, success or failure.
		if (mLoading.getVisibility() == View.VISIBLE) {
			mLoading.setVisibility(View.GONE);
		}
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}
	}

}

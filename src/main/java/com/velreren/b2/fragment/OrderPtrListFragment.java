/*
 * Shows a paged list of orders for one status string and supports pull-to-refresh and loading more
 * when the last row scrolls into view. Pull refresh, the first load and scroll loads all start a
 * GetOrdersTask, whose result returns through onGetMoreOrdersFinish into showMoreOrders. That
 * method uses the list's refreshing state to decide whether to replace or append rows. The page
 * counter, end-of-list flag and footer visibility are shared state among the listeners and
 * showMoreOrders. Pulling and upward finger moves also slide the title of a HomePageFragment
 * target up or down.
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

import com.velreren.b2.adapter.B2BOrderAdapter;
import com.velreren.b2.adapter.B2COrderAdapter;
import com.velreren.b2.adapter.BaseOrderAdapter;
import com.velreren.b2.entity.Order;
import com.velreren.b2.task.GetOrdersTask;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 
 * 加载全部订单或分类订单，带下拉刷新
 * 
 */
public class OrderPtrListFragment extends BaseLoaderFragment {

	private static final String STATU = "statu";

	/**
	 * The status goes into the fragment arguments, so onCreate can read it back when the fragment
	 * is recreated.
	 */
	public static OrderPtrListFragment newInstance(String status) {
		OrderPtrListFragment newFragment = new OrderPtrListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(STATU, status);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	private String mStatus;
	private LayoutInflater mInflater;
	private PullToRefreshListView mPullRefreshListView;
	private BaseOrderAdapter mAdapter;

	/**
	 * The last page requested, starting at 0. A refresh result sets it to 1, each scroll load
	 * raises it first, and a failed scroll load lowers it again.
	 */
	private int mPageIndex;
	private View mFooterView;
	/**
	 * Set when an appended page comes back empty. It blocks further scroll loads until the next
	 * result clears it.
	 */
	private boolean mIsEndOfList;
	private ProgressBar mLoading;
	/**
	 * The y of the previous move event. 0 means no earlier sample, so a real move at y = 0 is
	 * treated the same way.
	 */
	private float mLastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(STATU)) {
			mStatus = bundle.getString(STATU);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// This fragment's containing frame doesn't exist, so there is
			// no reason to try to create its view hierarchy because it
			// isn't displayed.
			return null;
		}
		// Captured as final so that the anonymous listeners below can reach it.
		final Fragment targetFragment = getTargetFragment();

		mInflater = inflater;

		View layout = inflater.inflate(R.layout.layout_b2_order_list, container, false);

		mLoading = (ProgressBar) layout.findViewById(R.id.loading);
		PControler2.setLoadingProgressBarIcon(getActivity(), mLoading, "9");

		mPullRefreshListView = (PullToRefreshListView) layout
				.findViewById(R.id.ptrlvOrders);

		// Bind footer view for loading
		mFooterView = inflater.inflate(R.layout.footer_view_loading, null);
		ListView lv = mPullRefreshListView.getRefreshableView();
		// The footer acts as the loading row for scroll loads. Its visibility also marks whether
		// such a load is in flight.
		lv.addFooterView(mFooterView);

		mPullRefreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction) {
						// Pulling down or overscrolling at the top slides the title down.
						switch (state) {
						case PULL_TO_REFRESH:
						case OVERSCROLLING:
							if (targetFragment instanceof HomePageFragment) {
								((HomePageFragment) targetFragment)
										.slidTitle(HomePageFragment.Direction.DOWN);
							}
							break;
						default:
							break;
						}
					}
				});
		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// Only a finger moving up by more than one pixel between samples slides the
					// title up. For example, 300 then 290 gives 10 > 1, which slides it up. 300
					// then 300.5 does not.
					if (mLastY != 0
							&& mLastY - event.getY() > 1
							&& targetFragment instanceof HomePageFragment) {
						((HomePageFragment) targetFragment)
								.slidTitle(HomePageFragment.Direction.UP);
					}
					mLastY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					mLastY = 0;
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls.
				return false;
			}
		});

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = OrderPtrListFragment.this
								.getString(R.string.lastUpdate)
								+ DateUtils
										.formatDateTime(
												getActivity(),
												System.currentTimeMillis(),
												DateUtils.FORMAT_SHOW_TIME
														| DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
						// 更新下拉刷新事件上方“最后更新：”标签值为当前时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Do work to refresh the list here.
						new GetOrdersTask(OrderPtrListFragment.this, 1, mStatus)
								.executeOnExecutor(
										Const.LIMITED_TASK_EXECUTOR);
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// A visible footer means a page is still loading, so repeated last-item
						// callbacks do not request the same page twice.
						if (!mIsEndOfList
								&& mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
							mPageIndex++;
							new GetOrdersTask(OrderPtrListFragment.this,
									mPageIndex, mStatus).executeOnExecutor(
									Const.LIMITED_TASK_EXECUTOR);
						}
					}
				});

		// A recreated view reuses the orders already loaded. Otherwise setRefreshing(false) starts
		// a refresh without scrolling the header (this does not fire onRefresh) and page 1 loads.
		if (mAdapter != null) {
			if (mLoading.getVisibility() == View.VISIBLE) {
				mLoading.setVisibility(View.GONE);
			}
			mPullRefreshListView.setAdapter(mAdapter);
		} else {
			mPullRefreshListView.setRefreshing(false);
			new GetOrdersTask(OrderPtrListFragment.this, 1, mStatus)
					.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
		}

		return layout;
	}

	public void onGetMoreOrdersFinish(ArrayList<Order> moreOrders) {
		// A task can finish after the fragment is detached. Its views and context must not be used
		// then, so the result is dropped.
		if (getActivity() == null) {
			return;
		}
		showMoreOrders(moreOrders);
	}

	private void showMoreOrders(ArrayList<Order> moreOrders) {
		// Cleared on every result, including failures, so only an empty appended page ends the
		// list.
		mIsEndOfList = false;
		if (moreOrders != null) {
			if (mAdapter == null) {
				// The adapter type depends on the hosting activity. It is created on the first
				// result, not in onCreateView.
				if (getActivity() instanceof B2CBeautyGoodActivity) {
					mAdapter = new B2COrderAdapter(getActivity(), mInflater,
							null, imageLoader);
				} else {
					mAdapter = new B2BOrderAdapter(getActivity(), mInflater,
							null, imageLoader);
				}
				mPullRefreshListView.setAdapter(mAdapter);
			}
			// A refreshing list means the result is page 1, from a pull or from the first load. It
			// replaces the rows and resets the counter.
			if (mPullRefreshListView.isRefreshing()) {
				mPageIndex = 1;
				mAdapter.setOrders(moreOrders);
				mPullRefreshListView.onRefreshComplete();
			} else {
				mAdapter.addOrders(moreOrders);
				// An empty page while appending means there are no more pages. An empty refresh
				// just shows an empty list.
				if (moreOrders.isEmpty()) {
					mIsEndOfList = true;
				}
			}
		} else {
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			} else {
				// Null means the load failed. For example, if page 3 fails the counter drops back
				// to 2, so the next scroll asks for page 3 again.
				mPageIndex--;
			}
		}

		if (mLoading.getVisibility() == View.VISIBLE) {
			mLoading.setVisibility(View.GONE);
		}

		// Hiding the footer reopens the guard in onLastItemVisible for the next page.
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}
	}
}

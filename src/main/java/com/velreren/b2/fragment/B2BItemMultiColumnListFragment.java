/*
 * Shows a pull-to-refresh, multi-column list of B2B items, loaded page by page from one of several
 * item tasks. Its source is either a type id or a SearchItem, and the UBuy flag in ConstB2 picks
 * among the search tasks. Pulling to refresh asks for page 1. Scrolling to the end increments
 * mPageIndex and asks for that page. Each result goes to onGetMoreGoodsFinish, which replaces or
 * appends items, moves the page index back when a load returns null, and hides the loading
 * indicators. mIsEndOfList, set by an empty page, stops further load-more requests until the next
 * result clears it.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velreren.b2.adapter.B2BItemAdapter;
import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.entity.SearchItem;
import com.velreren.b2.task.GetB2BItemsByKeywordsTask;
import com.velreren.b2.task.GetB2BItemsByMutilConditionTask;
import com.velreren.b2.task.GetB2BItemsByTypeBrandTask;
import com.velreren.b2.task.GetB2BItemsTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMultiColumnListView;
import com.huewu.pla.lib.MultiColumnListView;

import java.util.ArrayList;

public class B2BItemMultiColumnListFragment extends BaseLoaderFragment {

	private static final String TYPE_ID = "typeId";

	/**
	 * At most one of mTypeId and mSearchItem is set after onCreate, and that one decides which
	 * task fetches items.
	 */
	private String mTypeId;
	private SearchItem mSearchItem;

	private MultiColumnListView mMultiColumnListView;
	private ProgressBar mLoading;
	private View mFooterView;
	private PullToRefreshMultiColumnListView mPullRefreshmMultiColumnListView;
	/**
	 * This is the last page requested. It starts at 0, becomes 1 when a refresh returns, and goes
	 * up before each load-more request.
	 */
	private int mPageIndex;
	private B2BItemAdapter mAdapter;
	private boolean mIsEndOfList;
	private LayoutInflater mInflater;

	public static B2BItemMultiColumnListFragment newInstance(String typeId) {
		B2BItemMultiColumnListFragment fragment = new B2BItemMultiColumnListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TYPE_ID, typeId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(TYPE_ID)) {
				mTypeId = args.getString(TYPE_ID);
				mSearchItem = null;
			}

			// This key is checked second, so when both arguments are present the search item wins
			// and mTypeId is cleared.
			if (args.containsKey("search_item")) {
				mSearchItem = (SearchItem) args.getSerializable("search_item");
				mTypeId = null;
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		mInflater = inflater;
		View view = inflater.inflate(
				R.layout.layout_b2b_items_multi_column_list, container, false);

		mLoading = (ProgressBar) view.findViewById(R.id.loading);
		// The spinner icon is chosen by mode: "7" for searches, an "ic_ubuy_" name built from the
		// type id under UBuy, and otherwise the type id itself.
		if (mSearchItem != null) {
			PControler2.setLoadingProgressBarIcon(getActivity(), mLoading,
					"7");
		} else if(ConstB2.isB2BUBuy){
			PControler2.setLoadingProgressBarIconByName(getActivity(),
					mLoading, "ic_ubuy_" + mTypeId);
		}else {
			PControler2.setLoadingProgressBarIcon(getActivity(),
					mLoading, mTypeId);
		}

		mPullRefreshmMultiColumnListView = (PullToRefreshMultiColumnListView) view
				.findViewById(R.id.pull_refresh_multi_list);
		mMultiColumnListView = mPullRefreshmMultiColumnListView
				.getRefreshableView();
		// The footer is inflated with no parent, since the list view attaches it as a footer.
		mFooterView = inflater.inflate(R.layout.footer_view_loading, null);
		mMultiColumnListView.addFooterView(mFooterView);

		mPullRefreshmMultiColumnListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshmMultiColumnListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
					public void onRefresh(
							PullToRefreshBase<MultiColumnListView> refreshView) {
						String label = getString(R.string.lastUpdate)
								+ DateUtils.formatDateTime(getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A refresh always requests page 1. A type id is used first, then the
						// search item; with neither, only a toast is shown.
						if (!PControler2.isEmpty(mTypeId)) {
							(new GetB2BItemsTask(
									B2BItemMultiColumnListFragment.this, 1,
									mTypeId)).executeOnExecutor(
									Const.LIMITED_TASK_EXECUTOR,
									new Void[] {});
						} else if (mSearchItem != null) {
							// Under UBuy, keywords, types and brands all go to one task as string
							// parameters. Otherwise, non-empty keywords take priority over type
							// and brand.
							if(ConstB2.isB2BUBuy){
								(new GetB2BItemsByMutilConditionTask(
										B2BItemMultiColumnListFragment.this, 1))
										.executeOnExecutor(
												Const.LIMITED_TASK_EXECUTOR,
												new String[] {
														mSearchItem
																.getKeywords(),
														mSearchItem.getTypes(),
														mSearchItem
																.getBrands() });
							}else if (!PControler2.isEmpty(mSearchItem
									.getKeywords())) {
								(new GetB2BItemsByKeywordsTask(
										B2BItemMultiColumnListFragment.this, 1,
										mSearchItem.getKeywords()))
										.executeOnExecutor(
												Const.LIMITED_TASK_EXECUTOR,
												new Void[] {});
							} else {
								(new GetB2BItemsByTypeBrandTask(
										B2BItemMultiColumnListFragment.this, 1,
										mSearchItem.getTypes(), mSearchItem
												.getBrands()))
										.executeOnExecutor(
												Const.LIMITED_TASK_EXECUTOR,
												new Void[] {});
							}
						} else {
							PControler2.makeToast(getActivity(), "未知产品类别，无法找到商品！", Toast.LENGTH_SHORT);
						}

					}
				});

		mMultiColumnListView
				.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Once an empty page has been seen, no further request is made.
						if (!mIsEndOfList) {
							if (mFooterView.getVisibility() == View.GONE) {
								mFooterView.setVisibility(View.VISIBLE);
							}
							// The index goes up before the request. After a refresh it is 1, so
							// the next load-more asks for page 2; if that load returns null, it
							// drops back to 1.
							mPageIndex++;
							if (!PControler2.isEmpty(mTypeId)) {
								(new GetB2BItemsTask(
										B2BItemMultiColumnListFragment.this,
										mPageIndex, mTypeId))
										.executeOnExecutor(
												Const.LIMITED_TASK_EXECUTOR,
												new Void[] {});
							} else if (mSearchItem != null) {
								if(ConstB2.isB2BUBuy){
									(new GetB2BItemsByMutilConditionTask(
											B2BItemMultiColumnListFragment.this,
											mPageIndex))
											.executeOnExecutor(
													Const.LIMITED_TASK_EXECUTOR,
													new String[] {
															mSearchItem
																	.getKeywords(),
															mSearchItem
																	.getTypes(),
															mSearchItem
																	.getBrands() });
								}else if (!PControler2.isEmpty(mSearchItem
										.getKeywords())) {
									(new GetB2BItemsByKeywordsTask(
											B2BItemMultiColumnListFragment.this,
											mPageIndex, mSearchItem
													.getKeywords()))
											.executeOnExecutor(
													Const.LIMITED_TASK_EXECUTOR,
													new Void[] {});
								} else {
									(new GetB2BItemsByTypeBrandTask(
											B2BItemMultiColumnListFragment.this,
											mPageIndex, mSearchItem.getTypes(),
											mSearchItem.getBrands()))
											.executeOnExecutor(
													Const.LIMITED_TASK_EXECUTOR,
													new Void[] {});
								}
							} else {
								PControler2.makeToast(getActivity(), "未知产品类别，无法找到商品！", Toast.LENGTH_SHORT);
							}
						} else {
							// No request is made, so the list's load-more state is closed here
							// instead of in onGetMoreGoodsFinish.
							mMultiColumnListView.onLoadMoreComplete();
						}
					}

				});

		// When the view is recreated and an adapter already holds items, it is reattached with no
		// new request. Otherwise the list is set to refreshing without scrolling, so
		// onGetMoreGoodsFinish treats the first result as a refresh.
		if (mAdapter != null) {
			if (mLoading.getVisibility() == View.VISIBLE) {
				mLoading.setVisibility(View.GONE);
			}
			mPullRefreshmMultiColumnListView.setAdapter(mAdapter);
		} else {
			mPullRefreshmMultiColumnListView.setRefreshing(false);
		}
		return view;
	}

	public void onGetMoreGoodsFinish(ArrayList<B2BItem> items) {
		// The flag is cleared on every result, so a refresh after the end of the list allows
		// paging again.
		mIsEndOfList = false;
		if (items != null) {
			if (mAdapter == null) {
				// The adapter is created only on the first non-null result, and attached then.
				mAdapter = new B2BItemAdapter(getActivity(), mInflater, null,
						imageLoader, PControler2.isEmpty(mTypeId));
				mPullRefreshmMultiColumnListView.setAdapter(mAdapter);
			}
			// A refresh replaces the items and resets paging to page 1, whatever mPageIndex had
			// reached.
			if (mPullRefreshmMultiColumnListView.isRefreshing()) {
				mPageIndex = 1;
				mAdapter.setItems(items);
				mPullRefreshmMultiColumnListView.onRefreshComplete();
			} else {
				mAdapter.addItems(items);
				// An empty appended page marks the end. For example, if page 4 returns no items,
				// the next load-more sends no request.
				if (items.isEmpty()) {
					mIsEndOfList = true;
				}
			}

		} else if (mPullRefreshmMultiColumnListView.isRefreshing()) {
			mPullRefreshmMultiColumnListView.onRefreshComplete();
		} else {
			// a failed page load does not advance the page index
			mPageIndex--;
		}

		// The spinner and footer are hidden after every result, whether it succeeded or failed.
		if (mLoading.getVisibility() == View.VISIBLE) {
			mLoading.setVisibility(View.GONE);
		}

		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}

		// The load-more state is closed on every path, so the list can trigger the next page.
		mMultiColumnListView.onLoadMoreComplete();
	}

}

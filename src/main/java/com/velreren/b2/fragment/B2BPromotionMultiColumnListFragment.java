/*
 * Shows a paged, pull-to-refresh, multi-column list of promotions for the type id given to
 * newInstance. Both pulling down and scrolling to the end start a GetPromotionsTask, and the
 * results come back in onGetMorePromotionsFinish. That method decides between replacing and
 * appending items by whether the pull view is still in its refreshing state. mPageIndex and
 * mIsEndOfList carry the paging position between these calls, and the adapter survives view
 * recreation so loaded items are kept.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velreren.b2.adapter.B2BPromotionAdapter;
import com.velreren.b2.entity.Promotion;
import com.velreren.b2.task.GetPromotionsTask;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMultiColumnListView;
import com.huewu.pla.lib.MultiColumnListView;

import java.util.ArrayList;

public class B2BPromotionMultiColumnListFragment extends BaseLoaderFragment {
	
	private static final String TYPE_ID = "typeId";
	private String mTypeId;
	private MultiColumnListView mMultiColumnListView;
	private PullToRefreshMultiColumnListView mPullRefreshmMultiColumnListView;
	private View mFooterView;
	private LayoutInflater mInflater;
	private B2BPromotionAdapter mAdapter;
	/**
	 * The number of the last page that was asked for. It is moved forward before a load-more
	 * request and moved back when that page brings nothing.
	 */
	private int mPageIndex;
	/**
	 * Set when a load-more returns an empty list. A null result or a refresh clears it, so loading
	 * can start again.
	 */
	private boolean mIsEndOfList;
	private ProgressBar mLoading;
	
	public static B2BPromotionMultiColumnListFragment newInstance(String typeId) {
		final B2BPromotionMultiColumnListFragment f = new B2BPromotionMultiColumnListFragment();
		
		Bundle args = new Bundle();
		args.putString(TYPE_ID, typeId);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null && args.containsKey(TYPE_ID)) {
			mTypeId = args.getString(TYPE_ID);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (container == null) {
			return null;
		}
		
		// Kept so the adapter created later in onGetMorePromotionsFinish can inflate its item
		// views.
		mInflater=inflater;
		final View layout = inflater.inflate(R.layout.layout_b2b_promotion_multi_column_list, container, false);
		mLoading = (ProgressBar)layout.findViewById(R.id.loading);
		PControler2.setLoadingProgressBarIcon(getActivity(), mLoading, mTypeId);
		
		mPullRefreshmMultiColumnListView = (PullToRefreshMultiColumnListView)layout.findViewById(R.id.pull_refresh_multi_list);
		mMultiColumnListView = mPullRefreshmMultiColumnListView.getRefreshableView();
		
		mFooterView = inflater.inflate(R.layout.footer_view_loading, null);
		// The loading footer is shown while a next page is being fetched and hidden once any
		// result arrives.
		mMultiColumnListView.addFooterView(mFooterView);
		
		mPullRefreshmMultiColumnListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshmMultiColumnListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MultiColumnListView> refreshView) {
				
				// Update the LastUpdatedLabel
				String label = getString(R.string.lastUpdate) + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// A refresh always asks for page 1. mPageIndex is reset to 1 only when that page
				// comes back with items.
				new GetPromotionsTask(B2BPromotionMultiColumnListFragment.this, 1).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			} 
		});
		 
		mMultiColumnListView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// For example, with mPageIndex 2 this requests page 3. At the end of the list it
				// only ends the load-more state without a request.
				if(!mIsEndOfList){
					if(mFooterView.getVisibility() == View.GONE){
						mFooterView.setVisibility(View.VISIBLE);
					}
					mPageIndex++;
					new GetPromotionsTask(B2BPromotionMultiColumnListFragment.this, mPageIndex).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
				}else{
					mMultiColumnListView.onLoadMoreComplete();
				}
			} 
		});
		
		// When the view is rebuilt with an existing adapter, the loaded items are attached again
		// and the spinner is hidden instead of fetching again.
		if(mAdapter!=null){
			if(mLoading.getVisibility()==View.VISIBLE) mLoading.setVisibility(View.GONE);
			mPullRefreshmMultiColumnListView.setAdapter(mAdapter);
		}else{
			// With no data yet, the list is put into its refreshing state, which goes through the
			// refresh listener and asks for page 1.
			mPullRefreshmMultiColumnListView.setRefreshing(false);
		}
		return layout;
	}
	
	/**
	 * The refreshing flag is read here to tell apart a refresh result from a load-more result, so
	 * it must still be set when this method runs.
	 */
	public void onGetMorePromotionsFinish(ArrayList<Promotion> promotionList){
		if(promotionList!=null && promotionList.size()>0){
			mIsEndOfList=false;
			if(mAdapter==null){
				mAdapter = new B2BPromotionAdapter(getActivity(), mInflater, null, imageLoader,mMultiColumnListView);
				mPullRefreshmMultiColumnListView.setAdapter(mAdapter);
			}
			// A successful refresh replaces all items and resets the page to 1; a load-more
			// appends.
			if(mPullRefreshmMultiColumnListView.isRefreshing()){
				mPageIndex=1;
				mAdapter.setItems(promotionList);
				mPullRefreshmMultiColumnListView.onRefreshComplete();
			}else{
				mAdapter.addItems(promotionList);
			}
		}else{
			if(mPullRefreshmMultiColumnListView.isRefreshing()){
				mIsEndOfList=false;
				mPullRefreshmMultiColumnListView.onRefreshComplete();
			}else{
				// A null list keeps paging open so the same page can be tried again, while an
				// empty list marks the end. In both cases the page number goes back, for example 3
				// back to 2.
				if(promotionList==null){
					mIsEndOfList=false;
				}else{
					mIsEndOfList=true;
				}
				mPageIndex--;
			}
		}
		
		// Whatever the result, the spinner and footer are hidden and load-more is ended, so a new
		// load can start.
		if(mLoading.getVisibility()==View.VISIBLE) mLoading.setVisibility(View.GONE);
		if(mFooterView.getVisibility() == View.VISIBLE) mFooterView.setVisibility(View.GONE);
		mMultiColumnListView.onLoadMoreComplete();
	}
}

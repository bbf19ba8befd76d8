/*
 * Shows internal-buy items in a pull-to-refresh multi-column list that loads page 1 on first
 * display or on a pull, and later pages when the list asks for more. RefreshDataTask resets
 * pageIndex to 1, fetches and parses the JSON, and hands the items to refreshView. refreshView
 * builds a new adapter, the footer and the load-more listener. GetMoreDataTask advances pageIndex,
 * appends to that adapter and rolls the counter back when a page fails or comes back empty.
 * pageIndex and isNoAnyMore are shared between the tasks and the listener, and mAdapter outlives
 * view recreation.
 */
package com.velreren.b2.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.b2.adapter.B2CAbstractAdapter;
import com.velreren.b2.adapter.B2CCommonAdapter;
import com.velreren.b2.adapter.B2CViewBuilder;
import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMultiColumnListView;
import com.huewu.pla.lib.MultiColumnListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONException;

public final class InBuyItemMultiColumnListFragment extends BaseCallbacksFragment {
	
	private PullToRefreshMultiColumnListView mPullRefreshmMultiColumnListView;  
	private MultiColumnListView mMultiColumnListView;
	protected B2CAbstractAdapter<B2CItem> mAdapter = null; 
	private ProgressBar firstLoadingBar;
	
	private DisplayImageOptions options;
	/**
	 * Set when a later page comes back empty, which makes load-more stop requesting; only
	 * refreshView clears it, so new pages are fetched again only after a refresh.
	 */
	private boolean isNoAnyMore;
	/**
	 * Holds the last page that loaded. For example, after a refresh it is 1 and a load-more makes
	 * it 2; if page 2 fails it drops back to 1, so the next load-more asks for page 2 again.
	 */
	private int pageIndex;
	private String mallUrl;
	private int mallType;
	private int beautyGoodsType;
	private View footerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mallType = 6;
		// beautyGoodsType still has its field default of 0 here, and mallUrl is built once for the
		// fragment's lifetime.
		mallUrl = PControler2.getInternalBuyUrl(beautyGoodsType, ConstB2.b2cStaff.getInBuyItem().getInviteCode());
		// A shared static, so it is read outside this fragment as the mall in use.
		ConstB2.currentMallType = mallType;
		beautyGoodsType = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title only changes when the host implements B2CCallbacks; other hosts keep their own
		// title.
		if(mCallbacks instanceof B2CCallbacks) {
			((B2CCallbacks)mCallbacks).onTitleChange(ConstB2.b2cStaff.getInBuyItem().getTitle());
		}
		View layout = inflater.inflate(R.layout.layout_b2_multi_column_list, container, false);

		// RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory for the grid
		// images.
		options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		firstLoadingBar = (ProgressBar) layout.findViewById(R.id.loading);
		mPullRefreshmMultiColumnListView = (PullToRefreshMultiColumnListView) layout.findViewById(R.id.pull_refresh_multi_list);
		mMultiColumnListView = mPullRefreshmMultiColumnListView.getRefreshableView();
		
		mPullRefreshmMultiColumnListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshmMultiColumnListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MultiColumnListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MultiColumnListView> refreshView) {
				String label = getString(R.string.lastUpdate)
						+ DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Every pull restarts from page 1, because onPreExecute resets pageIndex.
				new RefreshDataTask().executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			}
			
		});
		
		// A non-null adapter means the fragment kept its data while only the view was rebuilt, so
		// the items are reattached without a new request.
		if(mAdapter==null) {
			new RefreshDataTask().executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
		} else {
			mPullRefreshmMultiColumnListView.setAdapter(mAdapter);
			if(firstLoadingBar.getVisibility()==View.VISIBLE) {
				firstLoadingBar.setVisibility(View.GONE);
			}
		}
		
		return layout;
	}
	
	/**
	 * Reuses an existing empty view and assumes it is a TextView; the first call creates a
	 * centered TextView and installs it.
	 */
	private void setEmptyView(int msgId) {
		if(mMultiColumnListView.getEmptyView()!=null) {
			TextView tv = (TextView) mMultiColumnListView.getEmptyView();
			tv.setText(msgId);
		} else {
			TextView tv = new TextView(getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setText(msgId);
			mMultiColumnListView.setEmptyView(tv);
		}
	}
	
	/**
     * 刷新列表
     */
    private void refreshView(final List<B2CItem> result) {
    	isNoAnyMore = false;
    	// A footer is inflated when the list has none, for example on a rebuilt view or after an
    	// empty page removed it, so repeated refreshes do not stack footers.
    	if(mMultiColumnListView.getFooterViewsCount()==0 || footerView==null) {
    		footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_view_loading, null);
			((TextView)footerView.findViewById(R.id.tvLoadMore)).setTextColor(Color.BLACK);
			mMultiColumnListView.addFooterView(footerView);
	    }
		// A fresh adapter on every refresh drops all pages appended earlier.
		mAdapter = new B2CCommonAdapter<B2CItem>(getActivity().getLayoutInflater(), new B2CViewBuilder(getActivity(), imageLoader, options));
		mPullRefreshmMultiColumnListView.setAdapter(mAdapter);
		mAdapter.update(result);
		if(result == null || result.isEmpty()) {
			setEmptyView(R.string.emptyDataPullDownToAddDate);
		}
		
		// The listener reads isNoAnyMore when it fires, not when it is set, so a later empty page
		// stops further requests.
		mMultiColumnListView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(!isNoAnyMore) {
					if(footerView!=null && footerView.getVisibility()==View.GONE) {
						footerView.setVisibility(View.VISIBLE);
					}
					new GetMoreDataTask().executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
				} else {
					// Even with nothing to fetch, the list must be told loading is complete, or it
					// stays in its loading state.
					mMultiColumnListView.onLoadMoreComplete();
				}
			}
		});
    }
    
	private class RefreshDataTask extends AsyncTask<Void, Void, String> {

		public RefreshDataTask() {
			context_ = getActivity();
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the fetch always sees
			// page 1.
			pageIndex = 1;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ResourceMaker.getB2CJson(mallUrl, pageIndex);
		}

		@Override
		protected void onPostExecute(String result) {
			// The first-load spinner is hidden whatever the outcome.
			if(firstLoadingBar.getVisibility()==View.VISIBLE) {
				firstLoadingBar.setVisibility(View.GONE);
			}
			
    		ResultStatus resultStatus = PControler2.getResultStatus(getActivity(), result);
    		if(resultStatus.isStatusOK()) {
	    		try {
					List<B2CItem> b2cItemList = ResourceMaker.parseB2CItem(result, mallType);
					refreshView(b2cItemList);
	  			} catch (JSONException e) {
	  				setEmptyView(R.string.jsonError);
	  				PControler2.makeToast(getActivity(), getString_(R.string.jsonError), Toast.LENGTH_SHORT);
  					e.printStackTrace();
				}	
    		} else {
    			setEmptyView(R.string.netError0);
    			PControler2.makeToast(getActivity(), resultStatus.getMsg(), Toast.LENGTH_SHORT);
    		}
    		
    		// Called on every path, so the pull indicator never stays spinning after success, a
    		// parse error or a network error.
    		mPullRefreshmMultiColumnListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	private class GetMoreDataTask extends AsyncTask<Void, Void, String> {

		public GetMoreDataTask() {
			context_ = getActivity();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The counter is advanced before the request, so every failure path below must
			// decrement it to stay on the last good page.
			pageIndex++;
			return ResourceMaker.getB2CJson(mallUrl, pageIndex);
		}

		@Override
		protected void onPostExecute(String result) {
    		ResultStatus resultStatus = PControler2.getResultStatus(getActivity(), result);
    		if(resultStatus.isStatusOK()) {
	    		try {
					List<B2CItem> b2cItemList = ResourceMaker.parseB2CItem(result, mallType);
					// An empty page ends paging: the counter goes back, the flag blocks further
					// load-more requests and the footer is removed until the next refresh.
					if(b2cItemList == null || b2cItemList.isEmpty()) {
						pageIndex--;
						PControler2.makeToast(getActivity(), getString_(R.string.noAnyMore), Toast.LENGTH_SHORT);
						isNoAnyMore = true;
						mMultiColumnListView.removeFooterView(footerView);
					} else {
						mAdapter.add(b2cItemList);
					}
	  			} catch (JSONException e) {
  					pageIndex--;
	  				PControler2.makeToast(getActivity(), getString_(R.string.jsonError), Toast.LENGTH_SHORT);
  					e.printStackTrace();
	  			}
	    		// Runs after both an append and a parse error, so the grid is redrawn either way.
	    		mAdapter.notifyDataSetChanged();
    		} else {
    			pageIndex--;
    			PControler2.makeToast(getActivity(), resultStatus.getMsg(), Toast.LENGTH_SHORT);
    		}
    		
    		if(footerView!=null && footerView.getVisibility()==View.VISIBLE) {
				footerView.setVisibility(View.GONE);
			}
    		// Both the pull indicator and the list's load-more state are reset, whichever way this
    		// page turned out.
    		mPullRefreshmMultiColumnListView.onRefreshComplete();
    		mMultiColumnListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}
	}

}

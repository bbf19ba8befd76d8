/*
 * Lists the orders awaiting monthly settlement for one supplier chosen in a spinner, with
 * pull-to-refresh and paged loading. The supplier list loads first through GetSuppliersTask and
 * onGetSupplierFinish. Only after that does setupSpinner wire the list, because the list is set up
 * from inside setupSpinner. Choosing a supplier stores its phone as the login name, clears the
 * rows and puts the list into its refreshing state. GetOrdersSettledMonthlyTask results then flow
 * through onGetMoreOrdersFinish into showMoreOrders, which shares the page counter, end flag and
 * footer with the scroll listener.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.velreren.b2.adapter.B2BOrderAdapter;
import com.velreren.b2.entity.Order;
import com.velreren.b2.entity.Supplier;
import com.velreren.b2.task.GetOrdersSettledMonthlyTask;
import com.velreren.b2.task.GetSuppliersTask;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 加载待结算订单列表，带下拉刷新
 * 
 */
public class OrderSettledMonthlyFragment extends BaseLoaderFragment {

	private static final String SUPPLIER_LOGIN_NAME = "supplierLoginName";

	public static OrderSettledMonthlyFragment newInstance(
			String supplierLoginName) {
		OrderSettledMonthlyFragment newFragment = new OrderSettledMonthlyFragment();
		// With a null name no arguments are set, so mSupplierLoginName stays null and the first
		// supplier is preselected.
		if (supplierLoginName != null) {
			Bundle bundle = new Bundle();
			bundle.putString(SUPPLIER_LOGIN_NAME, supplierLoginName);
			newFragment.setArguments(bundle);
		}
		return newFragment;
	}

	private String mSupplierLoginName;
	private LayoutInflater mInflater;
	private PullToRefreshListView mPullRefreshListView;
	private B2BOrderAdapter mOrderAdapter;
	/**
	 * This is kept across view recreation, so the supplier list is fetched only once.
	 */
	private ArrayAdapter<Supplier> mSupplierAdapter;

	private int mPageIndex;
	private View mFooterView;
	private boolean mIsEndOfList;

	private View mLayout;
	/**
	 * The index of the selected supplier. It is 0 unless a supplier's phone matches the login
	 * name.
	 */
	private int mSpinnerSelectPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(SUPPLIER_LOGIN_NAME)) {
			mSupplierLoginName = bundle.getString(SUPPLIER_LOGIN_NAME);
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
		mInflater = inflater;

		mLayout = inflater.inflate(
				R.layout.layout_b2_order_settle_monthly_list, container, false);

		// A recreated view reuses the suppliers already loaded instead of fetching them again.
		if (mSupplierAdapter != null) {
			setupSpinner(mSupplierAdapter);
		} else {
			new GetSuppliersTask(this)
					.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
		}

		return mLayout;
	}

	private void setupSpinner(final ArrayAdapter<Supplier> supplierAdapter) {
		Spinner spinner = (Spinner) mLayout.findViewById(R.id.spinnerSupplier);
		spinner.setAdapter(supplierAdapter);
		// This must run before the selection listener is set, because the listener uses
		// mPullRefreshListView.
		setupPullRefreshListView();

		// The stored position is applied before the listener is attached, so the spinner shows the
		// right supplier.
		spinner.setSelection(mSpinnerSelectPos);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same position is acted on only while no order adapter exists. So the first
				// callback loads orders, but reselecting a supplier whose orders are already shown
				// does nothing.
				if (mSpinnerSelectPos != position || mOrderAdapter == null) {
					mSpinnerSelectPos = position;
					// The supplier's phone serves as the login name sent with each order request.
					mSupplierLoginName = supplierAdapter.getItem(position)
							.getPhone();
					if (mOrderAdapter != null) {
						// The previous supplier's rows are cleared so they are not shown under the
						// new supplier.
						mOrderAdapter.setOrders(new ArrayList<Order>(0));
					}
					// This enters the refreshing state, so the next result takes the replace
					// branch in showMoreOrders.
					mPullRefreshListView.setRefreshing(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void onGetSupplierFinish(ArrayList<Supplier> suppliers) {
		// A missing or empty supplier list leaves the spinner and order list unset.
		if (getActivity() == null || suppliers == null || suppliers.size() <= 0) {
			return;
		}
		mSupplierAdapter = new ArrayAdapter<Supplier>(getActivity(),
				R.layout.item_my_spinner, suppliers);
		mSpinnerSelectPos = 0;
		if (mSupplierLoginName != null) {
			for (int i = 0; i < suppliers.size(); i++) {
				// A match by phone keeps the supplier given in newInstance selected. If nothing
				// matches, the first entry stays selected.
				if (mSupplierLoginName.equals(suppliers.get(i).getPhone())) {
					mSpinnerSelectPos = i;
					break;
				}
			}
		}
		setupSpinner(mSupplierAdapter);
	}

	private void setupPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) mLayout
				.findViewById(R.id.ptrlvOrders);

		// Bind footer view for loading
		mFooterView = mInflater.inflate(R.layout.footer_view_loading, null);
		ListView lv = mPullRefreshListView.getRefreshableView();
		lv.addFooterView(mFooterView);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = OrderSettledMonthlyFragment.this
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
						new GetOrdersSettledMonthlyTask(
								OrderSettledMonthlyFragment.this, 1,
								mSupplierLoginName)
								.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// A visible footer means a page is still loading, so the same page is not
						// requested twice.
						if (!mIsEndOfList
								&& mFooterView.getVisibility() == View.GONE) {
							mFooterView.setVisibility(View.VISIBLE);
							mPageIndex++;
							new GetOrdersSettledMonthlyTask(
									OrderSettledMonthlyFragment.this,
									mPageIndex, mSupplierLoginName)
									.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
						}
					}
				});

		// A recreated view rebinds the orders already loaded.
		if (mOrderAdapter != null) {
			mPullRefreshListView.setAdapter(mOrderAdapter);
		}
	}

	public void onGetMoreOrdersFinish(ArrayList<Order> moreOrders) {
		if (getActivity() == null) {
			return;
		}
		showMoreOrders(moreOrders);
	}

	private void showMoreOrders(ArrayList<Order> moreOrders) {
		// Only a non-empty page creates the adapter or adds rows. An empty first page leaves the
		// list without an adapter.
		if (moreOrders != null && moreOrders.size() > 0) {
			mIsEndOfList = false;
			if (mOrderAdapter == null) {
				mOrderAdapter = new B2BOrderAdapter(getActivity(), mInflater,
						null, imageLoader);
				mPullRefreshListView.setAdapter(mOrderAdapter);
			}
			if (mPullRefreshListView.isRefreshing()) {
				mPageIndex = 1;
				mOrderAdapter.setOrders(moreOrders);
				mPullRefreshListView.onRefreshComplete();
			} else {
				mOrderAdapter.addOrders(moreOrders);
			}
		} else {
			// An empty or failed refresh only ends the refresh state. The rows were already
			// cleared on supplier change.
			if (mPullRefreshListView.isRefreshing()) {
				mIsEndOfList = false;
				mPullRefreshListView.onRefreshComplete();
			} else {
				// Null means failure and allows a retry, while empty means no more pages. Either
				// way the counter steps back. For example, an empty page 4 returns it to 3 and
				// sets the end flag.
				if (moreOrders == null) {
					mIsEndOfList = false;
				} else {
					mIsEndOfList = true;
				}
				mPageIndex--;
			}
		}

		// Hiding the footer reopens the guard for the next scroll load.
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}
	}
}

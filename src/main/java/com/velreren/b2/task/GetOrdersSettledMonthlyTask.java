/*
 * Loads one page of monthly-settled B2B orders for a chosen supplier and hands them to
 * OrderSettledMonthlyFragment. The constructor takes the context from the fragment's activity, so
 * the fragment must be attached when the task is built. doInBackground sends the current user's
 * phone, the page number, a page size of 16 and the supplier login name. onPostExecute turns the
 * raw reply into a message, toasts it and always calls onGetMoreOrdersFinish, passing null when
 * nothing was parsed.
 */
package com.velreren.b2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.OrderSettledMonthlyFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 根据供应商获取月结订单异步请求任务
 */
public class GetOrdersSettledMonthlyTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private OrderSettledMonthlyFragment orderFragment;
	private int pageIndex;
	private String supplierLoginName;
	private ProgressDialog mLoading;

	public GetOrdersSettledMonthlyTask(OrderSettledMonthlyFragment fragment, int pageIndex, String supplierLoginName) {
		this.orderFragment = fragment;
		this.context = fragment.getActivity();
		this.pageIndex = pageIndex;
		this.supplierLoginName = supplierLoginName;

		// Dismissed at the end of onPostExecute on every path.
		mLoading = new LoadingProgressDialog(context, context.getString(R.string.loadingData));
	}

	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(5);
		myParams.add(new BasicNameValuePair("aim", "getYJorder"));
		myParams.add(new BasicNameValuePair("loginphone", String.valueOf(ConstB2.b2bUser.getPhone())));
		myParams.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		myParams.add(new BasicNameValuePair("pagesize", String
				.valueOf(16)));
		// Only the supplier login name is URL-encoded here; the phone and the page are sent as
		// given.
		myParams.add(new BasicNameValuePair("loginsupplier", URLEncoder.encode(supplierLoginName)));
		
		String url = "http://b2b.shop.example:828/json/index.aspx";
		
		String myResult;
		try {
			myResult = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			// The NET_ERROR marker is compared by value in onPostExecute to pick the network-error
			// message.
			myResult = NET_ERROR;
			e.printStackTrace();
		}

		return myResult;
	}

	@Override
	protected void onPostExecute(String result) {
		String msg;
		ArrayList<Order> orderList = null;
		// Checked in order: null, empty, network-failure marker and then parsing. Only the last
		// branch can produce a list.
		if(result == null) {
			msg = context.getString(R.string.errorPage);
		} else if(result.length() == 0) {
			msg = context.getString(R.string.emptyPage);
		} else if(result.equals(NET_ERROR)) {
			msg = context.getString(R.string.netErrorCheckAndTry);
		} else {
			try {
				orderList = ResourceMaker.parseOrder(result, ConstB2.B2B, true);
				// A null or empty parse result gives the fixed "no more related orders" text, and
				// the empty list itself still goes to the fragment.
				if(orderList != null && orderList.size() > 0) {
					msg = "";
				} else {
					msg= "没有更多相关的订单！";
				}
			} catch (JSONException e) {
				msg = context.getString(R.string.jsonError);
				e.printStackTrace();
			}
		}
		
		PControler2.makeToast(context, msg, Toast.LENGTH_SHORT);
		// Called on every path so the fragment can finish its load. The list is null in every
		// failure branch.
		orderFragment.onGetMoreOrdersFinish(orderList);
		mLoading.dismiss();
		super.onPostExecute(result);
	}

}

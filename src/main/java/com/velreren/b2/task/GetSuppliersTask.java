/*
 * Fetches the suppliers that the current B2B user settles monthly and returns them to
 * OrderSettledMonthlyFragment. doInBackground sends only the aim and the user's login phone, and
 * turns a request failure into NET_ERROR. onPostExecute checks for null, empty and NET_ERROR in
 * that order, and otherwise builds Supplier objects from the "Users" array. It always calls
 * onGetSupplierFinish before closing the dialog and toasting.
 */
package com.velreren.b2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.b2.entity.Supplier;
import com.velreren.b2.fragment.OrderSettledMonthlyFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取月结供应商异步请求任务
 */
public class GetSuppliersTask extends AsyncTask<Void, Void, String> {

	private OrderSettledMonthlyFragment fragment;
	private Context context;
	private ProgressDialog mLoading = null;

	public GetSuppliersTask(OrderSettledMonthlyFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		// The context comes from the fragment's activity, so the fragment must be attached when
		// the task is built.
		mLoading = new LoadingProgressDialog(context, context.getString(R.string.loadingData));
	}

	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(2);
		myParams.add(new BasicNameValuePair("aim", "getsupplierName"));
		myParams.add(new BasicNameValuePair("loginphone", ConstB2.b2bUser.getPhone()));
		
		String result;
		String url = "http://b2b.shop.example:828/json/index.aspx";
		
		try {
			result = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			result = NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		String msg;
		ArrayList<Supplier> supplierList = null;
		if(result == null) {
			msg = context.getString(R.string.errorPage);
		} else if(result.length() == 0) {
			msg = context.getString(R.string.emptyPage);
		} else if(result.equals(NET_ERROR)) {
			// This task uses the netError0 text for the marker, unlike the monthly-order task's
			// netErrorCheckAndTry.
			msg = context.getString(R.string.netError0);
		} else {
			try {
				JSONObject resultObject = new JSONObject(result);
				JSONArray jsonArray = resultObject.getJSONArray("Users");
				supplierList = new ArrayList<Supplier>(jsonArray.length());
				for(int i=0; i<jsonArray.length(); i++) {
					JSONObject supplierJsonObject = jsonArray.getJSONObject(i);
					Supplier supplier = new Supplier();
					// The JSON "supplier" field is stored as the phone and "linkman" as the
					// contact.
					supplier.setPhone(supplierJsonObject.getString("supplier"));
					supplier.setContact(supplierJsonObject.getString("linkman"));
					supplierList.add(supplier);
				}
				// The list is always non-null at this point, so only an empty "Users" array gives
				// the fixed "no monthly-settled suppliers" text.
				if(supplierList != null && supplierList.size() > 0) {
					msg = "";
				} else {
					msg= "没有月结的供应商！";
				}
			} catch (JSONException e) {
				msg = context.getString(R.string.jsonError);
				e.printStackTrace();
			}
		}
		// The fragment hears back before the dialog closes. The list is null on every failure
		// branch, but is partly filled if an element after the first lacks a field.
		fragment.onGetSupplierFinish(supplierList);
		mLoading.dismiss();
		PControler2.makeToast(context, msg, Toast.LENGTH_SHORT);
		super.onPostExecute(result);
	}

}

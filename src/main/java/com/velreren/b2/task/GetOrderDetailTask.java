/*
 * Fetches one order's detail in the background and, if it succeeds, opens the order-detail
 * fragment for that order. The constructor works out which mall hosts the task from the context's
 * activity class and shows the loading indicator at once. doInBackground uses the same activity
 * check to pick the query and the endpoint. onPostExecute parses the reply with the mall type
 * stored by the constructor, sets the order's monthly-settlement flag and navigates. On every path
 * it then closes the loading indicator and toasts the status message.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.B2CTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetOrderDetailTask extends AsyncTask<Void, Void, String> {
	private String orderNo;
	private int orderId;
	/**
	 * Stays at its default 0 when the context is neither mall activity, and then the navigation
	 * switch in onPostExecute matches no case.
	 */
	private int mB2Type;
	/**
	 * Never sent to the server; it is only copied onto the parsed Order before navigation.
	 */
	private boolean isOrderSettledMonthly;
	
	public GetOrderDetailTask(Context context, String orderNo, int orderId, boolean isOrderSettledMonthly) {
		this.context_ = context;
		this.orderNo = orderNo;
		this.orderId = orderId;
		if(context instanceof B2CBeautyGoodActivity) {
			mB2Type = ConstB2.B2C;
		} else if(context instanceof B2BAgentMallActivity) {
			mB2Type = ConstB2.B2B;
		}
		this.isOrderSettledMonthly = isOrderSettledMonthly;
		showLoading(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = null;
		String url = "";
		// B2C looks the order up by its number, passed through the base class's encode, and B2B by
		// its numeric id, so the caller must supply the identifier that the host mall uses.
		if(context_ instanceof B2CBeautyGoodActivity) {
			myParams = new ArrayList<BasicNameValuePair>(2);
			myParams.add(new BasicNameValuePair("aim", "orderdetail"));
			myParams.add(new BasicNameValuePair("order", encode(orderNo)));
			url = "http://www.shop.example/json/index.aspx";
		} else if(context_ instanceof B2BAgentMallActivity) {
			myParams = new ArrayList<BasicNameValuePair>(2);
			myParams.add(new BasicNameValuePair("aim", "orderdetail"));
			myParams.add(new BasicNameValuePair("orderid", String.valueOf(orderId)));
			url = Urls.getB2BIndexUrl();
		}
		String myResult;
		try {
			myResult = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			// A request failure becomes the shared NET_ERROR marker instead of an exception, so
			// getResultStatus in onPostExecute reports it as a status.
			myResult = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		
		return myResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if(rs.isStatusOK()) {
			try {
				// mB2Type tells the parser which mall's reply format to expect, so it must match
				// the endpoint that doInBackground chose.
				Order order = ResourceMaker.parseOrderDetail(result, mB2Type);
				if(order != null) {
					order.setSettledMonthly(isOrderSettledMonthly);
					switch(mB2Type) {
						case ConstB2.B2C:
							B2CTransFragment.goTo(B2BTransFragment.FragmentTag.ORDER_DETAIL, "order_item", order, true);
							break;
							
						case ConstB2.B2B:
							B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.ORDER_DETAIL, "order_item", order, true, B2BTransFragment.FragmentTag.HOME_PAGE, null);
							break;
					}
				}
			} catch (JSONException e) {
				// A parse failure only replaces the message; control still falls through to the
				// dismiss and toast below.
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		// Runs on every path, so the indicator shown by the constructor is always closed.
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
}

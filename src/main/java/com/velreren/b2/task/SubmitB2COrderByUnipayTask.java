/*
 * Places B2C orders one supplier at a time and keeps the failures for retrying. Cart items come
 * grouped by supplier login name. The first run walks cartItemMap, and a retry run walks the
 * errorMap handed over by the previous run. Each success appends an Order to the shared orders
 * list and drops the supplier from errorMap, while each failure stores that supplier's items in
 * errorMap. onPostExecute either opens the order result list, or shows an alert whose retry button
 * starts a new task carrying errorMap and orders. Orders placed in earlier runs therefore
 * accumulate in one list.
 */
package com.velreren.b2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.B2CTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitB2COrderByUnipayTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private int addressId;
	private String remarks;
	/**
	 * This is true only when a non-empty errorMap is passed in, which makes doInBackground resend
	 * just those suppliers.
	 */
	private boolean isErrorTry = false;
	private HashMap<String, ArrayList<CartItem>> cartItemMap;
	private HashMap<String, ArrayList<CartItem>> errorMap;
	private ArrayList<Order> orders;
	private ProgressDialog mLoadingDialog = null;
	
	public SubmitB2COrderByUnipayTask(Context context,HashMap<String, ArrayList<CartItem>> cartItemMap, HashMap<String, ArrayList<CartItem>> errorMap, 
			ArrayList<Order> orders, int addressId, String remarks) {
		this.context = context;
		this.cartItemMap = cartItemMap;
		this.errorMap = errorMap;
		this.orders = orders;
		this.addressId = addressId;
		this.remarks = remarks;
		if (errorMap != null && errorMap.size() > 0) {
			isErrorTry = true;
		}
		mLoadingDialog = new LoadingProgressDialog(context, "正在提交订单...");
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String msg = "";
		HashMap<String, ArrayList<CartItem>> itemMap;
		if (isErrorTry) {
			itemMap = errorMap;
		} else {
			itemMap = cartItemMap;
		}
		// iterate over a copy of the keys: on a retry itemMap is errorMap, which is modified below
		for (String supplierLoginName : new ArrayList<String>(itemMap.keySet())) {
			boolean isOk;
			
			// One purchase request goes out per supplier, with that supplier's item ids joined by
			// commas.
			ArrayList<CartItem> cartItemList = itemMap.get(supplierLoginName);
			String ids = "";
			for (int i = 0; i < cartItemList.size(); i++) {
				if (i == cartItemList.size() - 1) {
					ids += cartItemList.get(i).getId();
				} else {
					ids += cartItemList.get(i).getId() + ",";
				}
			}

			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(6);
			// The buyer identity comes from the static ConstB2.b2cStaff, so it must be set before
			// the task runs.
			myParams.add(new BasicNameValuePair("userid", String.valueOf(ConstB2.b2cStaff.getId())));
			myParams.add(new BasicNameValuePair("loginid", URLEncoder.encode(ConstB2.b2cStaff.getLoginName())));
			myParams.add(new BasicNameValuePair("supplierid", URLEncoder.encode(supplierLoginName)));
			myParams.add(new BasicNameValuePair("addresid", String.valueOf(addressId)));
			myParams.add(new BasicNameValuePair("desc", URLEncoder.encode(remarks)));
			myParams.add(new BasicNameValuePair("ids", URLEncoder.encode(ids)));
			
			String url = "http://www.mall.example/json/indexpay/purchase.aspx";
			
			try {
				String result = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
				// A null reply counts as a failure with the errorPage message, while parse errors
				// fall to the JSONException catch.
				if (result != null) {
					JSONObject json = new JSONObject(result);
					boolean isSubmitOK = json.getBoolean("statu");
					if (isSubmitOK) {
						String orderNo = json.getString("order");
						String tn = json.getString("tn");
						String totalPrice = json.getString("price");
						Order order = new Order();
						order.setPostage(json.getString("postage"));
						order.setOrderNo(orderNo);
						order.setTn(tn);
						order.setTotalPrice(totalPrice);
						if (orders == null) {
							// The list is created lazily on the first success, sized to the number
							// of suppliers in this run.
							orders = new ArrayList<Order>(itemMap.size());
						}
						orders.add(order);
						isOk = true;
						// msg only ever holds the outcome of the last supplier handled; a later
						// success clears an earlier failure text, while errorMap still records
						// that failure.
						msg = "";
						PControler2.syso(order);
					} else {
						msg = "提交失败，产品无效，请重新下单！state false";
						isOk = false;
					}
				} else {
					msg = context.getString(R.string.errorPage);
					isOk = false;
				}
			} catch (IOException e) {
				msg = context.getString(R.string.netErrorCheckAndTry);
				isOk = false;
				e.printStackTrace();
			} catch (JSONException e) {
				msg = context.getString(R.string.jsonError);
				isOk = false;
				e.printStackTrace();
			}

			if (isOk) {
				// Removing the supplier on success keeps errorMap holding only suppliers that
				// still failed.
				if (errorMap != null && errorMap.containsKey(supplierLoginName)) {
					errorMap.remove(supplierLoginName);
				}
			} else {
				if (errorMap == null) {
					errorMap = new HashMap<String, ArrayList<CartItem>>();
				}
				// The whole item list is stored so that a retry resubmits every item for that
				// supplier.
				errorMap.put(supplierLoginName, cartItemList);
			}
		}
		
		return msg;
	}
	
	@Override
	protected void onPostExecute(String msg) {
		mLoadingDialog.dismiss();
		// Any remaining entry means at least one supplier failed in this run or was left over from
		// a retry.
		if (errorMap != null && errorMap.size() != 0) {
			if (orders != null && orders.size() > 0) {
				// The partial-failure prefix is added only when some orders have already
				// succeeded.
				msg = "有部分商品提交失败，" + msg;
			}
			AlertUtils.showAlert(context, msg, R.string.error, R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passing null for cartItemMap with the non-empty errorMap forces isErrorTry,
					// and the same orders list keeps collecting new successes.
					new SubmitB2COrderByUnipayTask(context, null, errorMap, orders, addressId, remarks)
						.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
				}
			}, R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel opens the result list only if at least one order exists; otherwise
					// the alert just closes.
					if (orders != null && orders.size() > 0) {
						B2CTransFragment.goTo(B2BTransFragment.FragmentTag.ORDER_SUBMIT_RESULT, "order_list", orders, true);
							
					}
				}
			});
		} else {
			B2CTransFragment.goTo(B2BTransFragment.FragmentTag.ORDER_SUBMIT_RESULT, "order_list", orders, true);
		}
		super.onPostExecute(msg);
	}
}

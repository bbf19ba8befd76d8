/*
 * Submits a B2B purchase for the selected cart items and opens the order result pane when the
 * server accepts it. doInBackground sends the phone, address id, remarks and comma-joined ids to
 * the purchase URL. onPostExecute builds an Order from the reply only when the status check passes
 * and the statu flag is true. In every other case order stays null and only the toast reports the
 * outcome. The context_ field and the showLoading, dismissLoading, encode and makeToast helpers
 * come from the AsyncTask base, paired across constructor and onPostExecute.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitB2BOrderByUnipayTask extends AsyncTask<Void, Void, String> {
	private int mAddressId;
	private String remarks;
	private ArrayList<CartItem> mCartItems;
	
	public SubmitB2BOrderByUnipayTask(Context context, ArrayList<CartItem> cartItems, int addressId, String remarks) {
		this.context_ = context;
		this.mCartItems = cartItems;
		this.mAddressId = addressId;
		this.remarks = remarks;
		showLoading(R.string.submitingOrder);
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String ids = "";
		for (int i = 0; i < mCartItems.size(); i++) {
			// The last id gets no trailing comma, so ids 3 and 8 give "3,8".
			if (i == mCartItems.size() - 1) {
				ids += mCartItems.get(i).getId();
			} else {
				ids += mCartItems.get(i).getId() + ",";
			}
		}
		
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(4);
		// The parameter key switches with ConstB2.isB2BUBuy, so the two modes send the phone under
		// different names.
		myParams.add(new BasicNameValuePair(ConstB2.isB2BUBuy?"loginPhone":"loginphonge", encode(ConstB2.b2bUser.getCustomerPhone())));
		myParams.add(new BasicNameValuePair("addresid", String.valueOf(mAddressId)));
		myParams.add(new BasicNameValuePair("desc", encode(remarks)));
		myParams.add(new BasicNameValuePair("ids", encode(ids)));
		
		String result;
		try {
			result = HttpTools.toString(Urls.getB2BPurchaseUrl(), myParams, HttpTools.METHOD_GET);
		} catch (IOException e) {
			result = PControler2.NET_ERROR;
			e.printStackTrace();
		}

		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		Order order = null;
		if (rs.isStatusOK()) {
			try {
				JSONObject json = new JSONObject(result);
				boolean isSubmitOK = json.getBoolean("statu");
				// When statu is false, order stays null, so no pane opens and only the failure
				// message is toasted.
				if (isSubmitOK) {
					String orderNo = json.getString("order");
					String tn = json.getString("tn");
					String totalPrice = json.getString("price");
					order = new Order();
					order.setOrderId(json.getInt("id"));
					// Only non-UBuy replies are read for OriginalPrice and YJPrices. A missing key
					// there throws and lands in the jsonError branch.
					if (!ConstB2.isB2BUBuy) {
						order.setOriginalPrice(json.getString("OriginalPrice"));
						order.setYueJiePrice(json.getString("YJPrices"));
					}
					order.setOrderNo(orderNo);
					order.setTn(tn);
					order.setTotalPrice(totalPrice);
					// The flag is false here, while the monthly-settlement task sets true on its
					// orders.
					order.setSettledMonthly(false);
				} else {
					rs.setMsg(context_.getString(R.string.submit_order_fail_retry_state_false));
				}
			} catch (JSONException e) {
				rs.setMsg(context_.getString(R.string.jsonError));
				e.printStackTrace();
			}
		}
		
		if (order != null) {
			String totalPrice = order.getTotalPrice();
			if (!PControler2.isEmpty(totalPrice) && totalPrice.contains(".")) {
				totalPrice = totalPrice.substring(0, totalPrice.lastIndexOf("."));
			}
			B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.ORDER_SUBMIT_RESULT, "order_item", order, true, null, null);
		}
		
		// The toast fires on success too, showing whatever message rs holds.
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}

}

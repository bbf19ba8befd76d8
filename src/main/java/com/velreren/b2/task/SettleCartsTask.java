/*
 * Asks the server whether the chosen cart items can be settled, then routes the UI by the reply.
 * The constructor stores the context and items and shows the loading indicator. doInBackground
 * sends a GET with aim=settle, the customer phone and the item ids, and returns the raw reply or
 * NET_ERROR. onPostExecute parses the reply only when the status check passes. It opens the
 * settlement pane for month-account users, or shows the returned product list in an error dialog,
 * and always ends by dismissing the loader and toasting the status message.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.CartItem;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.UniversalDialogFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettleCartsTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private ArrayList<CartItem> mCartItems;
	
	public SettleCartsTask(Context context, ArrayList<CartItem> cartItems) {
		this.mContext = context;
		this.mCartItems = cartItems;
		this.showLoading(context);
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String ids = "";
		for (int i = 0; i < mCartItems.size(); i++) {
			// The separator is left off the last id, so ids 5, 9 and 12 become "5,9,12", and an
			// empty list sends "".
			ids += mCartItems.get(i).getId() + (i==mCartItems.size()-1 ? "" : ",");
		}
		ArrayList<BasicNameValuePair> cartsParams = new ArrayList<BasicNameValuePair>(3);
		cartsParams.add(new BasicNameValuePair("aim", "settle"));
		// The one-argument URLEncoder.encode uses the platform default charset.
		cartsParams.add(new BasicNameValuePair("loginphone", URLEncoder.encode(ConstB2.b2bUser.getCustomerPhone())));
		cartsParams.add(new BasicNameValuePair("ids", URLEncoder.encode(ids)));
		
		String result;
		try {
			result = HttpTools.toString("http://b2b.mall.example:828/json/index.aspx", cartsParams, HttpTools.METHOD_GET);
		} catch (IOException e) {
			// A network failure comes back as NET_ERROR, so onPostExecute handles it through the
			// same status check as a server reply.
			result = NET_ERROR;
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// When the status is not OK, no JSON is parsed and the toast shows the message already
		// held in rs.
		ResultStatus rs = PControler2.getResultStatus(mContext, result);
		if (rs.isStatusOK()) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing MonthAccount key throws JSONException, which ends in the jsonError
				// message.
				boolean deliverByMonth = jsonObject.getBoolean("MonthAccount");
				if (deliverByMonth) {
					// Month-account settlement passes the caller's original mCartItems on, not
					// items rebuilt from the reply.
					B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.SETTLEMENT, "settle_list", mCartItems, true, B2BTransFragment.FragmentTag.CART, null);
				} else {
					PControler2.syso(jsonObject);
					JSONArray jsonArray = jsonObject.getJSONArray("AccountProduct");
					if (jsonArray != null && jsonArray.length() > 0) {
						// Each AccountProduct entry is rebuilt into a CartItem carrying the cart
						// id, product id, name, supplier login name and supplier name.
						ArrayList<CartItem> cartItems = new ArrayList<CartItem>(jsonArray.length());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObejctCartItem = jsonArray.getJSONObject(i);
							CartItem cartItem = new CartItem();
							cartItem.setId(jsonObejctCartItem.getInt("shopcarid"));
							cartItem.setProductId(jsonObejctCartItem.getInt("productid"));
							cartItem.setName(jsonObejctCartItem.getString("productName"));
							cartItem.setSupplierLoginName(jsonObejctCartItem.getString("supplierid"));
							cartItem.setSupplierName(jsonObejctCartItem.getString("suppliername"));
							cartItems.add(cartItem);
						}
						UniversalDialogFragment fragment = UniversalDialogFragment.newSettleCartsErrorInstance(cartItems);
						fragment.show(B2BTransFragment.sB2BFm, "SettleCartsError");
					} else {
						// An empty product list gives the noItemSelected message and no dialog.
						rs.setMsg(mContext.getString(R.string.noItemSelected));
					}
				}
			} catch (JSONException e) {
				rs.setMsg(mContext.getString(R.string.jsonError));
				e.printStackTrace();
			}
		}
		// This runs on every path, so the loader closes even after a JSON error.
		dismissLoading();
		PControler2.makeToast(mContext, rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}


}

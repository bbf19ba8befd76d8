/*
 * Loads the current user's saved shipping addresses and hands them to the address list fragment.
 * The mall kind is fixed at construction from the fragment's activity. The request then sends the
 * B2C user id or the B2B customer phone. Each entry of the reply's "ships" array becomes an
 * Address. onGetAddressFinish is always called, with null when the status check or parsing fails.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.entity.Address;
import com.velreren.b2.fragment.AddressListBaseFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressTask extends AsyncTask<Void, Void, String> {
	
	private AddressListBaseFragment addressListFragment;
	/**
	 * Holds ConstB2.B2C or ConstB2.B2B; any context other than the B2C activity counts as B2B.
	 */
	private int mB2Type;

	public GetAddressTask(AddressListBaseFragment fragment) {
		addressListFragment = fragment;
		// The fragment must already be attached, because its activity becomes the context used for
		// strings and toasts.
		context_ = addressListFragment.getActivity();
		if (context_ instanceof B2CBeautyGoodActivity) {
			mB2Type = ConstB2.B2C;
		} else {
			mB2Type = ConstB2.B2B;
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String addrResult = null;
		ArrayList<BasicNameValuePair> addrParams = new ArrayList<BasicNameValuePair>(2);
		switch (mB2Type) {
		case ConstB2.B2C:
			addrParams.add(new BasicNameValuePair("aim", "getship"));
			addrParams.add(new BasicNameValuePair("userid", String.valueOf(ConstB2.b2cStaff.getId())));
			try {
				addrResult = HttpTools.toString("http://www.mall.example/json/index.aspx", addrParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				// B2C failures give null and B2B failures give NET_ERROR; both are passed on to
				// getResultStatus.
				addrResult = null;
				e.printStackTrace();
			}
			break;
		case ConstB2.B2B:
			addrParams.add(new BasicNameValuePair("aim", "getship"));
			addrParams.add(new BasicNameValuePair("mobile", String.valueOf(ConstB2.b2bUser.getCustomerPhone())));
			try {
				addrResult = HttpTools.toString(Urls.getB2BIndexUrl(), addrParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				addrResult = NET_ERROR;
				e.printStackTrace();
			}
			break;
		}
		return addrResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		ArrayList<Address> addresss = null;
		if (rs.isStatusOK()) {
			try {
				JSONObject rootObject = new JSONObject(result);
				JSONArray addrsArray = rootObject.getJSONArray("ships");
				// The list is sized to the array, so an empty "ships" array still yields an empty,
				// non-null list.
				addresss = new ArrayList<Address>(addrsArray.length());
				for (int i = 0; i < addrsArray.length(); i++) {
					JSONObject addrObject = addrsArray.getJSONObject(i);
					Address address = new Address();
					address.setId(addrObject.getInt("id"));
					address.setConsignee(addrObject.getString("name"));
					address.setProvince(addrObject.getString("province"));
					address.setCity(addrObject.getString("city"));
					address.setCounty(addrObject.getString("area"));
					address.setStreet(addrObject.getString("address"));
					address.setPostalCode(addrObject.getString("postcode"));
					address.setPhone(addrObject.getString("phone"));
					address.setLineTel(addrObject.getString("telephone"));
					// Email is read only when isB2BUBuy is off; otherwise the field is left unset.
					// Every other getString or getInt throws on a missing key and aborts the whole
					// list.
					if (!ConstB2.isB2BUBuy) {
						address.setEmail(addrObject.getString("email"));
					}
					addresss.add(address);
				}
				// An empty list is still passed on, with a prompt to add an address shown as the
				// toast.
				if (addresss != null && addresss.size() == 0) {
					rs.setMsg(getString_(R.string.addressListEmpty_pleaseAdd));
				}
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
		// This is called on every path, with a list that may be null, empty or filled.
		addressListFragment.onGetAddressFinish(addresss);
		super.onPostExecute(result);
	}
}

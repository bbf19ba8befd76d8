/*
 * Adds a new delivery address or updates an existing one, for either the B2C or the B2B user. The
 * constructor picks the type by whether the host activity is a B2CBeautyGoodActivity and shows a
 * saving indicator. doInBackground builds a POST body from the logged-in user and every Address
 * field. onPostExecute expects the reply to be a bare integer. A positive number counts as saved
 * and pops the fragment off the back stack; zero, a negative number or a non-numeric reply only
 * changes the toast message.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.entity.Address;
import com.velreren.b2.fragment.AddressModifyFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

// 增加或者保存收货地址
public class ModifyAddressTask extends AsyncTask<String, Void, String> {

	private AddressModifyFragment addressModifyFragment;
	private Address address;
	private boolean isAddAddress;
	// 1为B2C, 2为B2B
	private int mB2Type;

	/**
	 * 修改地址 Constructor
	 * 
	 * @param addressFragment
	 * @param address
	 *            要修改的地址
	 * @param isAddAddress
	 *            是否是添加地址操作
	 */
	public ModifyAddressTask(AddressModifyFragment addressFragment,
			Address address, boolean isAddAddress) {
		this.addressModifyFragment = addressFragment;
		this.address = address;
		this.isAddAddress = isAddAddress;
		context_ = addressFragment.getActivity();
		// Any activity other than B2CBeautyGoodActivity is treated as B2B, so the request then
		// reads ConstB2.b2bUser.
		if (context_ instanceof B2CBeautyGoodActivity) {
			mB2Type = ConstB2.B2C;
		} else {
			mB2Type = ConstB2.B2B;
		}
		showLoading(R.string.saving);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = "";
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(
				10);
		switch (mB2Type) {
		case ConstB2.B2C:
			url = "http://www.mall.example/json/index.aspx";
			// B2C identifies the user by the id of ConstB2.b2cStaff, so a logged-in B2C staff must
			// exist before the task runs.
			myParams.add(new BasicNameValuePair("userid", String
					.valueOf(ConstB2.b2cStaff.getId())));
			break;
		case ConstB2.B2B:
			url = Urls.getB2BIndexUrl();
			// Adding always sends the phone under the key mobile. Updating sends it under mobile
			// or usercode depending on isB2BUBuy, and the same flag also changes the case of the
			// update aim value.
			if (isAddAddress) {
				myParams.add(new BasicNameValuePair("mobile", String
						.valueOf(ConstB2.b2bUser.getCustomerPhone())));
			} else {
				myParams.add(new BasicNameValuePair(ConstB2.isB2BUBuy ? "mobile" : "usercode",
						String.valueOf(ConstB2.b2bUser.getCustomerPhone())));
			}
			break;
		}
		if (isAddAddress) {
			myParams.add(new BasicNameValuePair("aim", "addship"));
		} else {
			myParams.add(new BasicNameValuePair("aim", ConstB2.isB2BUBuy ? "UpdateShip" : "updateship"));
			// Only an update sends the address id, which tells the server which stored address to
			// change.
			myParams.add(new BasicNameValuePair("id", String
					.valueOf(address.getId())));
		}
		myParams.add(new BasicNameValuePair("name", encode(address
				.getConsignee())));
		myParams.add(new BasicNameValuePair("province", encode(address
				.getProvince())));
		myParams.add(new BasicNameValuePair("city", encode(address.getCity())));
		myParams.add(new BasicNameValuePair("area", encode(address.getCounty())));
		myParams.add(new BasicNameValuePair("address", encode(address
				.getStreet())));
		myParams.add(new BasicNameValuePair("postcode", encode(address
				.getPostalCode())));
		myParams.add(new BasicNameValuePair("phone",
				encode(address.getPhone())));
		myParams.add(new BasicNameValuePair("telephone", encode(address
				.getLineTel())));
		myParams.add(new BasicNameValuePair("email", encode(address.getEmail())));

		String result;
		try {
			result = HttpTools.toString(url, myParams,
					HttpTools.METHOD_POST);
		} catch (Exception e) {
			result = NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {
			// 解析返回值
			try {
				// Integer.valueOf throws on anything that is not a plain integer, such as a JSON
				// body, and that case lands in the catch below. For example, a reply of 12 counts
				// as saved and 0 as failed.
				int resultInt = Integer.valueOf(result);
				if (resultInt > 0) {
					rs.setMsg(getString_(R.string.saveSuccess));
					// 退回收货地址界面
					addressModifyFragment.getFragmentManager().popBackStack();
				} else {
					rs.setMsg(getString_(R.string.saveFail));
				}
			} catch (Exception e) {
				rs.setMsg(getString_(R.string.failReturnNotInt));
			}
		}
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
}

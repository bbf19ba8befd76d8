/*
 * Logs a user in as either a B2C or a B2B customer, choosing which by the type of callbacks the
 * fragment supplies. doInBackground hashes the password with MD5, picks the endpoint and the name
 * field for that type, and sends a GET request. onPostExecute reads the status code from the JSON
 * reply. A B2C login puts a Staff in ConstB2.b2cStaff, reports the cart count and may add a
 * pending cart item. A B2B login saves the raw reply, sets ConstB2.b2bUser, and either opens a
 * first-login form or reports success.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.entity.B2BUser;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Staff;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.B2CTransFragment;
import com.velreren.b2.fragment.BaseCallbacksFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.prefs.JsonTempPrefs;
import com.velreren.utils.Const;
import com.velreren.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 * 
 */
public class LoginTask extends AsyncTask<String, Void, String> {
	private BaseCallbacksFragment mCallbacksFragment;
	private BaseCallbacksFragment.Callbacks mCallbacks;
	// 1为B2C, 2为B2B
	private int mB2Type;
	private CartItem cartItem;

	public LoginTask(BaseCallbacksFragment fragment, CartItem cartItem) {
		mCallbacksFragment = fragment;
		this.cartItem = cartItem;
		context_ = fragment.getActivity();
		mCallbacks = fragment.getCallbacks();
		// If the callbacks are neither B2C nor B2B, mB2Type stays 0 and none of the type-specific
		// branches below run.
		if (mCallbacks instanceof BaseCallbacksFragment.B2CCallbacks) {
			mB2Type = ConstB2.B2C;
		} else if (mCallbacks instanceof BaseCallbacksFragment.B2BCallbacks) {
			mB2Type = ConstB2.B2B;
		}

		showLoading(R.string.logining);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = "";
		ArrayList<BasicNameValuePair> loginParams = new ArrayList<BasicNameValuePair>(3);
		loginParams.add(new BasicNameValuePair("aim", "login"));
		// Only the MD5 hash of the password is sent. The login name is added inside the switch
		// because its key is name for B2C and phone for B2B.
		loginParams.add(new BasicNameValuePair("pwd", MD5Util.getMD5String(params[1])));

		switch (mB2Type) {
		case ConstB2.B2C:
			url = "http://www.mall.example/json/index.aspx";
			loginParams.add(new BasicNameValuePair("name", encode(params[0])));
			break;
		case ConstB2.B2B:
			// For B2B, ConstB2.isB2BUBuy chooses between two endpoints. The same flag later
			// decides the status key and which first-login page opens.
			if (ConstB2.isB2BUBuy) {
				url = "http://campus.mall.example/json/index.aspx";
			} else {
				url = "http://trade.mall.example:828/json/index.aspx";
			}
			loginParams.add(new BasicNameValuePair("phone", encode(params[0])));
			break;
		}

		String loginResult;
		try {
			loginResult = HttpTools
					.toString(url, loginParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			loginResult = null;
			e.printStackTrace();
		}
		return loginResult;
	}

	@Override
	protected void onPostExecute(String loginResult) {
		ResultStatus rs = getResultStatus(loginResult);
		if (rs.isStatusOK()) {

			// 解析返回值
			try {
				JSONObject json = new JSONObject(loginResult);
				// The status key depends only on isB2BUBuy, even for a B2C login: status when the
				// flag is set, statu otherwise.
				int statu = json.getInt(ConstB2.isB2BUBuy ? "status" : "statu");
				switch (statu) {
				// 1为正常返回
				case 1:
					if (mB2Type == ConstB2.B2C) {
						// 生成用户对象, B2C采用公共的b2cStaff表示B2C用户信息
						Staff staff = new Staff();
						staff.setId(json.getInt("userId"));
						staff.setLoginName(json.getString("loginid"));
						staff.setStaffName(json.getString("realName"));
						staff.setStaffPhoto(json.getString("photoUrl"));
						staff.setCartItemNum(json.getInt("car"));

						ConstB2.b2cStaff = staff;

						if (mCallbacks != null) {
							mCallbacks.onCartNumChange(staff.getCartItemNum());
						}

						// A cart item handed to the constructor is added only after a successful
						// B2C login, once ConstB2.b2cStaff is set. The add runs on
						// Const.LIMITED_TASK_EXECUTOR.
						if (cartItem != null) {
							new AddToCartTask(context_, cartItem)
									.executeOnExecutor(
											Const.LIMITED_TASK_EXECUTOR);
						}

						B2CTransFragment.back();
					} else if (mB2Type == ConstB2.B2B) {
						JsonTempPrefs.setB2BUser(context_, loginResult);
						B2BUser customer = B2BUser.getUser(json);
						ConstB2.b2bUser = customer;
						// In developer mode every B2B login counts as a first login, so one of the
						// completion pages always opens.
						if (Const.DEVELOPER_MODE) {
							customer.setFirstLogin(true);
						}
						if (customer.isFirstLogin()) {
							if (ConstB2.isB2BUBuy) {
								// 校园专享登录完善地址
								B2BTransFragment.goTo(
										B2BTransFragment.FragmentTag.IMPROVE_ADDRESS,
										null,
										null,
										true,
										null);
							} else {
								// 跳出完善资料
								B2BTransFragment.goTo(
										B2BTransFragment.FragmentTag.IMPROVE_DATA,
										null,
										null,
										true,
										null);
							}
						} else {
							((BaseCallbacksFragment.B2BCallbacks) mCallbacks).onLoginSuccess();
						}
					}
					break;
				case -1:
					rs.setMsg(getString_(R.string.userNameOrPasswordError));
					break;
				case 0:
					// A status of 0 has different texts by type: for B2C the account is not
					// activated, for B2B this user type cannot log in. Status 2 reports a frozen
					// account.
					rs.setMsg(mB2Type == ConstB2.B2C ? "账号没激活" : "该用户类型不可登录！");
					break;
				case 2:
					rs.setMsg("账号已被冻结");
				}
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(loginResult);
	}
}

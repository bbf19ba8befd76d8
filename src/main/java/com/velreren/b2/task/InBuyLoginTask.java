/*
 * Logs a user into an internal-purchase event with a mobile number and an invite code. The
 * constructor takes its context from the dialog fragment and shows the loading indicator at once.
 * doInBackground sends both values in a GET request and keeps them in fields. onPostExecute reads
 * the state field of the JSON reply. On success it builds a Staff holding an InBuyItem that
 * describes the event, stores it in the shared ConstB2.b2cStaff, closes the dialog, and calls
 * onLogin when the activity is a B2CBeautyGoodActivity.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.InBuyItem;
import com.velreren.b2.entity.Staff;
import com.velreren.b2.fragment.InBuyLoginDialogFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**内购登录
 */
public class InBuyLoginTask extends AsyncTask<String, Void, String> {

	private InBuyLoginDialogFragment mInternalBuyLoginDialogFragment;
	private Context context;

	private String inviteCode = "";
	private String phone = "";

	public InBuyLoginTask(InBuyLoginDialogFragment buyLoginDialogFragment) {
		mInternalBuyLoginDialogFragment = buyLoginDialogFragment;
		// This context is captured once and used later for the loading dialog, every string lookup
		// and the final toast.
		context = mInternalBuyLoginDialogFragment.getActivity();
		showLoading(context, R.string.logining);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = "http://www.mall.example/JSON/GetNmMsg.aspx";
		ArrayList<BasicNameValuePair> loginParams = new ArrayList<BasicNameValuePair>(
				2);
		loginParams.add(new BasicNameValuePair("mobile", URLEncoder
				.encode(params[0])));
		loginParams.add(new BasicNameValuePair("invitecode", URLEncoder
				.encode(params[1])));

		// The raw, unencoded values are kept because onPostExecute uses the phone as both login
		// name and display name, and puts the invite code into the InBuyItem.
		phone = params[0];
		inviteCode = params[1];

		String loginResult;
		try {
			loginResult = HttpTools
					.toString(url, loginParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			loginResult = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		return loginResult;
	}

	@Override
	protected void onPostExecute(String loginResult) {
		ResultStatus rs = PControler2.getResultStatus(context, loginResult);
		if (rs.isStatusOK()) {

			// 解析返回值
			try {
				JSONObject json = new JSONObject(loginResult);
				int resInt = json.getInt("state");
				switch (resInt) {
				// 1为正常返回
				case -1:
				// A state of -1 falls through to the same path as 1, so both build the user; any
				// value other than -1, 0 or 1 leaves the status message unchanged.
				case 1:
					// 生成用户对象, B2C采用公共的b2cStaff表示B2C用户信息
					Staff staff = new Staff();
					staff.setId(json.getInt("userid"));
					staff.setLoginName(phone);
					staff.setStaffName(phone);
					// InBuyItem
					InBuyItem item = new InBuyItem();
					item.setId(json.getInt("id"));
					item.setTitle(json.getString("nmtitle"));
					item.setStartTime(json.getString("starttime"));
					item.setEndTime(json.getString("endtime"));
					item.setInviteCode(inviteCode);
					item.setFontImg(json.getString("imgurl"));
					item.setBannerImg(json.getString("bannerimg"));
					item.setProfileName(json.getString("flname"));
					staff.setInBuyItem(item);

					// Replacing the shared b2cStaff is what later code that reads ConstB2.b2cStaff
					// sees as the logged-in B2C user.
					ConstB2.b2cStaff = staff;

					if (mInternalBuyLoginDialogFragment != null) {
						mInternalBuyLoginDialogFragment.dismiss();
					}

					if (context instanceof B2CBeautyGoodActivity) {
						((B2CBeautyGoodActivity) context).onLogin();
					}
					break;
				// 0为邀请码不存在
				case 0:
					rs.setMsg(context.getString(R.string.inviteCodeIsNotExist));
					break;
				}
			} catch (JSONException e) {
				rs.setMsg(context.getString(R.string.jsonError));
				e.printStackTrace();
			}
		}
		dismissLoading();
		PControler2.makeToast(context, rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(loginResult);
	}
}

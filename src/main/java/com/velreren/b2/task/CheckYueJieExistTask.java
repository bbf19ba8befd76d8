/*
 * Asks the B2B server whether the logged-in buyer still has unpaid monthly-settlement orders. If
 * there are any, it shows an alert offering to jump to the monthly orders tab. doInBackground
 * sends the buyer's phone. onPostExecute reads an integer statu: it clears the message for 0 or a
 * parse error and raises the alert for 1.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CheckYueJieExistTask
 * @Description: B2B商城首页 检验是否存在月结未付的订单
 */
public class CheckYueJieExistTask extends AsyncTask<Void, Void, String> {

	private Context mContext;

	public CheckYueJieExistTask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(
				2);
		myParams.add(new BasicNameValuePair("aim", "getmonthlynotpay"));
		myParams.add(new BasicNameValuePair("buyer", 
				URLEncoder.encode(ConstB2.b2bUser.getPhone())));
		String result;
		try {
			result = HttpTools.toString("http://b2b.mall.example:828/json/index.aspx", myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			// Any exception becomes the NET_ERROR marker, which getResultStatus turns into the
			// error message.
			result = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = PControler2.getResultStatus(mContext, result);
		if (rs.isStatusOK()) {
			try {
				JSONObject json = new JSONObject(result);
				// statu must be an integer here. {"statu":1} opens the alert, while any number
				// other than 0 or 1 leaves the status message untouched.
				int resInt = json.getInt("statu");
				switch (resInt) {
				case 0:
					// 没有未付款订单
					rs.setMsg("");
					break;
				case 1:
					// 有未付款订单
					AlertUtils.showAlert(mContext, R.string.noPayYueJieOrderHint, R.string.hint, R.string.haveALook,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳转到月结订单
									String currentTab = mContext
											.getString(R.string.monthlyOrders);
									// Tapping the positive button opens the home page pane with
									// current_tab set to the monthly orders title, which is read
									// from resources at click time.
									B2BTransFragment.goToSlidingPane(
											B2BTransFragment.FragmentTag.HOME_PAGE,
											"current_tab", currentTab, true,
											null, null);
								}
							}, R.string.NotNow, null).setCanceledOnTouchOutside(false);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// json解析错误
				rs.setMsg("");
			}
		}
		// Reached on every path, including after the alert is shown, and also when the message was
		// cleared to empty.
		PControler2.makeToast(mContext, rs.getMsg(), Toast.LENGTH_LONG);

		super.onPostExecute(result);
	}

}

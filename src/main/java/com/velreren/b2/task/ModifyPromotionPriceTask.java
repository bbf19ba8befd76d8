/*
 * Changes the promotion price of a B2B cart entry and reports the new price to a save listener.
 * The constructor takes its context from the dialog fragment and shows loading. doInBackground
 * sends the id, the price and the user's phone in a GET request. It returns both the reply and the
 * requested price, because onPostExecute gets only this array. When update is 1, the dialog closes
 * and the listener gets the price; any other value only sets the failure message.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.velreren.b2.fragment.UniversalDialogFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPromotionPriceTask extends
		AsyncTask<String, Void, String[]> {
	Context context;
	DialogFragment fragment;
	UniversalDialogFragment.OnSaveListener onSaveListener;

	public ModifyPromotionPriceTask(DialogFragment fragment,
			UniversalDialogFragment.OnSaveListener onSaveListener) {
		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.onSaveListener = onSaveListener;

		showLoading(context, R.string.modifying);
	}

	@Override
	protected String[] doInBackground(String... params) {
		String url = "http://trade.mall.example:828/json/index.aspx";
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(
				4);
		myParams.add(new BasicNameValuePair("aim", "PromotionsUpdateShopcar"));
		myParams.add(new BasicNameValuePair("id", URLEncoder.encode(params[0])));
		myParams.add(new BasicNameValuePair("price",
				URLEncoder.encode(params[1])));
		myParams.add(new BasicNameValuePair("loginphone", URLEncoder
				.encode(ConstB2.b2bUser.getPhone())));

		String result;
		try {
			result = HttpTools.toString(url, myParams,
					HttpTools.METHOD_GET);
		} catch (Exception e) {
			result = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		// 返回结果和新价格
		return new String[] { result, params[1] };
	}

	@Override
	protected void onPostExecute(String[] results) {
		ResultStatus rs = PControler2.getResultStatus(context, results[0]);
		if (rs.isStatusOK()) {

			try {
				JSONObject json = new JSONObject(results[0]);
				int resInt = json.getInt("update");
				switch (resInt) {
				case 1:
					rs.setMsg(context.getString(R.string.modifySuccess));
					if (fragment != null) {
						fragment.dismiss();
					}
					if (onSaveListener != null) {
						onSaveListener.onSave(results[1], 1);
					}
					break;
				default:
					rs.setMsg(context.getString(R.string.modifyFail));
					break;
				}

			} catch (JSONException e) {
				rs.setMsg(context.getString(R.string.jsonError));
				e.printStackTrace();
			}
		}
		dismissLoading();
		PControler2.makeToast(context, rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(results);
	}

}

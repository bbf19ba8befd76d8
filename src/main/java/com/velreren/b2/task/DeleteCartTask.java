/*
 * Removes one cart line on the server and updates the cart view through a listener. The request
 * shape depends on whether the context is the B2C or the B2B activity. Both send the line's id
 * plus the current user's identity, taken from the global ConstB2 user objects. The JSON reply
 * carries an update count and the cart's new total, and on success the listener gets the item and
 * that total. On any failure an alert offers a retry, which launches a fresh task with the same
 * item.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velreren.b2.adapter.CartItemAdapter;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCartTask extends AsyncTask<String, Void, String> {

	/**
	 * The cart line being deleted; it is passed back to the listener and reused by the retry.
	 */
	private CartItem cartItem;
	private CartItemAdapter.OnCartItemNumClickListener mOnNumClickListener;

	public DeleteCartTask(Context context,
			CartItemAdapter.OnCartItemNumClickListener onNumClickListener, CartItem cartItem) {
		context_ = context;
		mOnNumClickListener = onNumClickListener;
		this.cartItem = cartItem;
		showLoading(R.string.deleting);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		if (context_ instanceof B2CBeautyGoodActivity) {
			ArrayList<BasicNameValuePair> deleteCartParams = new ArrayList<BasicNameValuePair>(
					3);
			deleteCartParams.add(new BasicNameValuePair("aim", "delgoods"));
			deleteCartParams
					.add(new BasicNameValuePair("id", String.valueOf(cartItem
							.getId())));
			// The login name is URL-encoded with the single-argument URLEncoder.encode, which uses
			// the platform default charset.
			deleteCartParams.add(new BasicNameValuePair("loginid", URLEncoder
					.encode(ConstB2.b2cStaff.getLoginName())));
			try {
				result = HttpTools.toString("http://www.mall.example/json/index.aspx",
						deleteCartParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				// Failures yield null, which onPostExecute passes to getResultStatus like any
				// other reply.
				result = null;
				e.printStackTrace();
			}
		} else if (context_ instanceof B2BAgentMallActivity) {
			ArrayList<BasicNameValuePair> deleteCartParams = new ArrayList<BasicNameValuePair>(
					2);
			deleteCartParams.add(new BasicNameValuePair("aim", "deleteshopcar"));
			deleteCartParams
					.add(new BasicNameValuePair("id", String.valueOf(cartItem
							.getId())));
			// B2B requests identify the user by phone rather than by login name.
			deleteCartParams.add(new BasicNameValuePair("loginphone", String
					.valueOf(ConstB2.b2bUser.getPhone())));
			try {
				result = HttpTools.toString(Urls.getB2BIndexUrl(),
						deleteCartParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String deleteCartResult) {
		ResultStatus rs = getResultStatus(deleteCartResult);
		if (rs.isStatusOK()) {
			try {
				JSONObject object = new JSONObject(deleteCartResult);
				// getInt throws JSONException when "update" or "all" is missing, which lands in
				// the jsonError branch below.
				int update = object.getInt("update");
				int cartNum = object.getInt("all");
				// For example, {"update":1,"all":3} calls onDelete(cartItem, 3) and clears the
				// message, while {"update":0,"all":3} sets the delete-failed text.
				if (update > 0) {
					mOnNumClickListener.onDelete(cartItem, cartNum);
					// An empty message is what marks success further down, so it must be cleared
					// here.
					rs.setMsg("");
				} else {
					rs.setMsg(getString_(R.string.deleteCartFail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rs.setMsg(getString_(R.string.jsonError));
			}
		}
		dismissLoading();
		// Any non-empty message counts as a failure and opens the retry alert, whether it comes
		// from the status check, the JSON catch or an update of 0.
		if (PControler2.isNotEmpty(rs.getMsg())) {
			AlertUtils.showAlert(context_, rs.getMsg(),
					R.string.deleteCartFail, R.string.retry,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The retry builds a new task with the same context, listener and
							// item, whose constructor shows loading again, and runs it on
							// Const.LIMITED_TASK_EXECUTOR with no arguments.
							new DeleteCartTask(context_, mOnNumClickListener,
									cartItem)
									.executeOnExecutor(
											Const.LIMITED_TASK_EXECUTOR,
											new String[0]);
						}
					}, R.string.cancel, null);
		} else {
			// The success text is set only after the check, so the toast below shows it on success
			// and repeats the failure text next to the alert otherwise.
			rs.setMsg(getString_(R.string.deleteSuccess));
		}
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(deleteCartResult);
	}
}

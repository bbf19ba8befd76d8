/*
 * Deletes one saved address on the server in the background and reports the outcome with a toast.
 * The constructor shows a loading indicator at once. doInBackground picks the request from the
 * type of the hosting activity. onPostExecute dismisses the indicator, turns the plain-number
 * reply into a message, and calls the delete listener only when the delete succeeded.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.adapter.AddressAdapter;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DeleteAddressTask extends AsyncTask<String, Void, String> {
	
	/**
	 * Id of the address to delete, sent as the id request parameter.
	 */
	private int mAddressId;
	private AddressAdapter.OnDeleteListener mOnDeleteListener;

	public DeleteAddressTask(Context context, AddressAdapter.OnDeleteListener onDeleteListener, int addressId) {
		context_ = context;
		mOnDeleteListener = onDeleteListener;
		this.mAddressId = addressId;
		// Loading is shown from the constructor, and the dismissLoading call in onPostExecute is
		// its only counterpart here.
		showLoading(R.string.deleting);
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// If the context is neither activity type, no request is made and result stays null, which
		// then goes to getResultStatus in onPostExecute.
		if (context_ instanceof B2CBeautyGoodActivity) {
			ArrayList<BasicNameValuePair> addressParams = new ArrayList<BasicNameValuePair>(2);
			addressParams.add(new BasicNameValuePair("aim", "delship"));
			addressParams.add(new BasicNameValuePair("id", String.valueOf(mAddressId)));
			try {
				result = HttpTools.toString("http://www.mall.example/json/index.aspx", addressParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				// A failure becomes the NET_ERROR marker, so onPostExecute passes that marker to
				// getResultStatus instead of null.
				result = NET_ERROR;
				e.printStackTrace();
			}
		} else if (context_ instanceof B2BAgentMallActivity) {
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(2);
			// The B2B action name depends on the global ConstB2.isB2BUBuy flag, read when the task
			// runs rather than when it is built.
			myParams.add(new BasicNameValuePair("aim", ConstB2.isB2BUBuy ? "DeleteShip" : "delship"));
			myParams.add(new BasicNameValuePair("id", String.valueOf(mAddressId)));
			try {
				result = HttpTools.toString(Urls.getB2BIndexUrl(), myParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {
			try {
				// The reply must be a bare integer. "1" means deleted. Any other number, such as
				// "0", gives the delete-failed text with ", error code:0" appended. A non-numeric
				// body throws and is reported as not an integer.
				int resInt = Integer.valueOf(result);
				switch (resInt) {
				case 1:
					rs.setMsg(getString_(R.string.deleteSuccess));
					// This is the only path that notifies the listener.
					mOnDeleteListener.onDeleteSucceess();
					break;
				default:
					rs.setMsg(getString_(R.string.deleteFail) + ", error code:" + resInt);
					break;
				}
			} catch(Exception e) {
				rs.setMsg(getString_(R.string.failReturnNotInt));
			}
		}
		dismissLoading();
		// The toast runs on every path, showing whatever message rs holds at this point.
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
}

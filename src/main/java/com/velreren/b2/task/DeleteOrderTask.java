/*
 * Deletes an order through the B2B index endpoint, with the order id passed as the first execute
 * argument. Unlike the other tasks, it keeps its own context field and calls the PControler2
 * static helpers with it. The reply is JSON holding a boolean "statu" and a "describe" text, and
 * the listener is told of success or failure either way.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.adapter.listener.OnDeleteListener;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteOrderTask extends AsyncTask<String, Void, String> {
	
	/**
	 * This is its own context rather than the inherited context_, and it is passed explicitly to
	 * every helper.
	 */
	private Context mContext;
	private OnDeleteListener mOnDeleteListener;
	
	public DeleteOrderTask(Context context,
			OnDeleteListener onDeleteListener) {
		mContext = context;
		mOnDeleteListener = onDeleteListener;
		showLoading(mContext, R.string.deleting);
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// For the B2C activity, or any other context, no request is sent and result stays null.
		if (mContext instanceof B2CBeautyGoodActivity) {
			// no order deletion for the B2C mall
		} else if (mContext instanceof B2BAgentMallActivity) {
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(2);
			myParams.add(new BasicNameValuePair("aim", "DeleteOrder"));
			// execute must be given the order id as params[0], or this line throws
			// ArrayIndexOutOfBoundsException on the worker thread.
			myParams.add(new BasicNameValuePair("OrderId", params[0]));
			try {
				result = HttpTools.toString(Urls.getB2BIndexUrl(), myParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = PControler2.NET_ERROR;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = PControler2.getResultStatus(mContext, result);
		if (rs.isStatusOK()) {
			try {
				JSONObject json = new JSONObject(result);
				String msg = json.getString("describe");
				if (json.getBoolean("statu")) {
					mOnDeleteListener.onDeleteSucceess();
					rs.setMsg(msg);
				} else {
					// On a server-side refusal, the describe text goes to the listener and the
					// toast message is cleared, leaving the listener to present it.
					mOnDeleteListener.onDeleteFail(msg);
					rs.setMsg("");
				}
			} catch(Exception e) {
				rs.setMsg(mContext.getString(R.string.jsonError));
			}
		}
		dismissLoading();
		PControler2.makeToast(mContext, rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
}

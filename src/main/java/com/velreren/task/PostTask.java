/*
 * Runs one form POST off the UI thread and reports the outcome back on it. The constructor stores
 * the URL and a JSON object string, and it shows the base class's loading indicator at
 * construction, before execute is called. doInBackground flattens the JSON into URL-encoded
 * name/value pairs and posts them through HttpTools. onPostExecute turns the response, or one of
 * the two error sentinels, into a ResultStatus and notifies the listener only on an OK status. It
 * always hides the indicator and toasts the status message.
 */
package com.velreren.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTask extends AsyncTask<Void, Void, String> {

	private String mUrl;
	private String mParams;
	/**
	 * The sentinels below replace the response body and are passed to getResultStatus like any
	 * other response.
	 */
	public static final String JSON_ERROR = "jsonError";
	public static final String NET_ERROR = "netError";

	public PostTask(Context context, String url, String params) {
		mUrl = url;
		context_ = context;
		mParams = params;
		showLoading(context_);
	}

	@Override
	protected String doInBackground(Void... params) {
		String postResult = "";
		// Null or empty params skip the request entirely, so the empty string is returned and
		// still goes through onPostExecute.
		if (mParams != null && mParams.length() > 0) {
			try {
				JSONObject json = new JSONObject(mParams);
				ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>(
						json.length());

				Iterator<String> i = json.keys();
				while (i.hasNext()) {
					String key = i.next();
					// getString also turns non-string JSON values into text. Each value is
					// URL-encoded before pairing, so "x y" becomes "x+y", while keys are sent
					// unchanged.
					String value = json.getString(key);

					postParams.add(new BasicNameValuePair(key, URLEncoder
							.encode(value)));
				}

				postResult = HttpTools.toString(mUrl, postParams, HttpTools.METHOD_POST);

			} catch (JSONException e) {
				postResult = JSON_ERROR;
				e.printStackTrace();
			} catch (Exception e) {
				postResult = NET_ERROR;

				e.printStackTrace();
			}

		}
		return postResult;
	}

	private OnPostSuccessListener mOnPostSuccessListener;

	public void setOnPostSuccessListener(
			OnPostSuccessListener onPostSuccessListener) {
		mOnPostSuccessListener=onPostSuccessListener;
	}

	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {
			if (mOnPostSuccessListener!=null) {
				mOnPostSuccessListener.onPostSuccess(result);
			}
		}
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
	}

	public interface OnPostSuccessListener {
		public void onPostSuccess(String result);
	}
}

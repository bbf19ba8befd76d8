/*
 * Saves edited B2B customer details by sending id, password, phone and email in one GET request,
 * with a saving indicator shown from the constructor and dismissed after the reply. onPostExecute
 * expects the reply body to be a bare integer and maps it to a message. Only on 1 does it replace
 * the global ConstB2.b2bUser with the edited object and call the task listener.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.B2BUser;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UpdateCustomerTask extends AsyncTask<String, Void, String> {
	private B2BUser mCustomer;
	public UpdateCustomerTask(Context context, B2BUser customer) {
		mCustomer = customer;
		context_ = context;
		showLoading(R.string.saving);
	}
	@Override
	protected String doInBackground(String... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(5);
		myParams.add(new BasicNameValuePair("aim", "update"));
		myParams.add(new BasicNameValuePair("id", String.valueOf(mCustomer.getId())));
		myParams.add(new BasicNameValuePair("password", encode(mCustomer.getPassword())));
		myParams.add(new BasicNameValuePair("phone", encode(mCustomer.getPhone())));
		myParams.add(new BasicNameValuePair("email", encode(mCustomer.getEmail())));
		String result;
		try {
			result = HttpTools.toString("http://b2b.mall.example:828/json/index.aspx",
					myParams , HttpTools.METHOD_GET) ;
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if(rs.isStatusOK()){
			try{
				// Any non-numeric body, including extra whitespace, lands in the catch and shows
				// the not-an-integer message.
				int resultInt = Integer.valueOf(result);
				// Codes other than 1, -1 and 0 leave whatever message getResultStatus set.
				switch (resultInt) {
				case 1:
					rs.setMsg(getString_(R.string.saveSuccess));
					// The global user changes only after the server confirms, so other screens
					// read the new details only on success.
					ConstB2.b2bUser = mCustomer;
					if(onTaskListener != null){
						onTaskListener.onPostReturn();
					}
					break;
				case -1:
					rs.setMsg(getString_(R.string.phoneIsExist));
					break;
				case 0:
					rs.setMsg(getString_(R.string.userNotExist));
					break;
				}
			}catch(Exception e){
				rs.setMsg(getString_(R.string.failReturnNotInt));
			}
		}
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
}

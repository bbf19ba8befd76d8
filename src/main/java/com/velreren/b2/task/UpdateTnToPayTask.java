/*
 * Requests a payment transaction number for an order and hands it to UniPay to start payment.
 * Unlike the sibling tasks it keeps its own context and progress dialog, and on a network
 * exception it returns PControler2.NET_ERROR rather than null. onPostExecute checks the status,
 * reads "statu", "id", "order" and "tn" into an Order, and starts payment only when every field
 * parsed.
 */
package com.velreren.b2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.b2.entity.Order;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;
import com.velreren.utils.UniPay;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTnToPayTask extends AsyncTask<Void, Void, String>{
	private ProgressDialog mLoadingDialog = null;
	private Context context;
	private int mOrderId;

	public UpdateTnToPayTask(Context con, int orderId){
		context = con;
		mOrderId = orderId;
		// Dismissed at the end of onPostExecute.
		mLoadingDialog = new LoadingProgressDialog(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(2);
		myParams.add(new BasicNameValuePair("aim", "updatetn"));
		myParams.add(new BasicNameValuePair("orderid", String.valueOf(mOrderId)));
		String result;
		try {
			result = HttpTools.toString(Urls.getB2BUpdateTnUrl(),
					myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			// This marker string is what PControler2.getResultStatus receives in place of a reply.
			result = PControler2.NET_ERROR;
			e.printStackTrace();
		}

		return result;
	}


	@Override
	protected void onPostExecute(String result) {

		ResultStatus rs = PControler2.getResultStatus(context, result);
		if(rs.isStatusOK()){
			// Remains null when "statu" is false or parsing throws, which skips the payment call.
			Order order = null;
			try{
				JSONObject json = new JSONObject(result);
				if(json.getBoolean("statu")){
					int orderId = json.getInt("id");
					String orderNo = json.getString("order");
					String tn = json.getString("tn");
					order = new Order();
					order.setOrderId(orderId);
					order.setOrderNo(orderNo);
					order.setTn(tn);
				}else{
					rs.setMsg(context.getString(R.string.loadingFail));
				}
			}catch(JSONException e){
				rs.setMsg(context.getString(R.string.jsonError));
				e.printStackTrace();
			}
			if(order != null){
				/*********************************
				 * 发起支付
				 **********************************/
				UniPay.toPay(context, order.getOrderId(), order.getOrderNo(), order.getTn());
			}
		}
		mLoadingDialog.dismiss();
		PControler2.makeToast(context, rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
}

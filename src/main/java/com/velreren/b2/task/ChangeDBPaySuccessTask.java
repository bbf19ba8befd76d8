/*
 * Runs after a UniPay payment completes and tells the server to record the payment for the order
 * held in UniPay's static fields. doInBackground picks the B2C or B2B request from the context
 * type and retries up to three times on exceptions. onPostExecute clears the stored order only
 * when the reply is exactly 1. For any other reply it toasts why the database update failed.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;
import com.velreren.utils.UniPay;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 任务：银联付款完成，更新数据库支付类型 
 */
public class ChangeDBPaySuccessTask extends AsyncTask<Void, Void, String> {
	
	private Context mContext;
	
	public ChangeDBPaySuccessTask(Context contex) {
		mContext = contex;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = "";
		ArrayList<BasicNameValuePair> myParams = null;
		String result = null;
		// B2C identifies the order by its number plus the tn value, and B2B by the numeric orderId
		// plus the number. Both read UniPay's static state, which must still hold the paid order.
		if (mContext instanceof B2CBeautyGoodActivity) {
			url = "http://www.mall.example/json/index.aspx";
			myParams = new ArrayList<BasicNameValuePair>(3);
			myParams.add(new BasicNameValuePair("aim", "payback"));
			myParams.add(new BasicNameValuePair("order",
					URLEncoder.encode(UniPay.orderNo)));
			myParams.add(new BasicNameValuePair("tn",
					URLEncoder.encode(UniPay.tn)));

		} else if (mContext instanceof B2BAgentMallActivity) {
			url = Urls.getB2BIndexUrl();
			myParams = new ArrayList<BasicNameValuePair>(3);
			myParams.add(new BasicNameValuePair("aim", "payback"));
			myParams.add(new BasicNameValuePair("orderid", String
					.valueOf(UniPay.orderId)));
			myParams.add(new BasicNameValuePair("ordercode", URLEncoder
					.encode(UniPay.orderNo)));

		}

		// try 3 times
		int tryTimes = 3;
		// Any reply, even an empty one, ends the loop at once. Only an exception leads to another
		// attempt, and after three failures result stays NET_ERROR.
		for (int i = 0; i < tryTimes; i++) {
			try {
				result = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = PControler2.NET_ERROR;
				e.printStackTrace();
				continue;
			}
			break;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		
		String msg = "";
		// null, empty and NET_ERROR replies each get their own message before any attempt to parse
		// a number.
		if (result == null)
			msg = mContext.getString(R.string.errorPage);
		else if (result.length() == 0)
			msg = mContext.getString(R.string.emptyPage);
		else if (result.equals(PControler2.NET_ERROR))
			msg = mContext.getString(R.string.netError0);
		else {
			try {
				// The reply must be a bare integer. 1 clears UniPay's order and leaves msg empty;
				// a reply of 0 produces a message quoting 0.
				int resInt = Integer.valueOf(result);
				
				switch (resInt) {
					case 1:
						UniPay.clearOrder();
						break;
					default:
						msg = "返回值：" + resInt;
						break;
				}
			} catch (Exception e) {
				// 返回非数字
				msg = "返回非数字！";
			}
		}
		// Every non-empty message gets a prefix saying the payment succeeded but the database
		// update failed. On success msg stays empty, and makeToast still receives it.
		if (!PControler2.isEmpty(msg))
			msg = "付款成功，但修改数据库失败。" + msg;
		PControler2.makeToast(mContext, msg, Toast.LENGTH_LONG);
		
		super.onPostExecute(result);
	}

}

/*
 * Confirms receipt of an order and updates the button that triggered it. The constructor shows the
 * loading indicator. doInBackground sends the order number and staff id for the B2C mall, or the
 * numeric order id for the B2B mall, chosen by the context type. onPostExecute maps the integer
 * reply to a message, disabling and relabelling the button once receipt is confirmed.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.b2.entity.Order;
import com.velreren.b2.utils.ConstB2;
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

/**
 * @ClassName: ConfirmReceiptTask
 * @Description: 确认收货
 * 
 */
public class ConfirmReceiptTask extends AsyncTask<Void, Void, String> {

	private Order order;
	private TextView tvConfirmReceipt;
	
	public ConfirmReceiptTask(Context context, Order order, TextView tvConfirmReceipt){
		this.context_ = context;
		this.order = order;
		//显示提交对话框 
		showLoading(context, R.string.confirmReceipting);
		this.tvConfirmReceipt = tvConfirmReceipt;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null for a context that is neither mall activity.
		String result = null;
		if (context_ instanceof B2CBeautyGoodActivity) {
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(
					3);
			myParams.add(new BasicNameValuePair("aim", "reciptgoods"));
			myParams.add(new BasicNameValuePair("order", 
					encode(order.getOrderNo())));
			// The staff id comes from the global ConstB2.b2cStaff, so a B2C staff member must be
			// logged in.
			myParams.add(new BasicNameValuePair("userid",
					String.valueOf(ConstB2.b2cStaff.getId())));
				//发送数据
			try {
				result = HttpTools.toString("http://www.mall.example/json/index.aspx", myParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = PControler2.NET_ERROR;
				e.printStackTrace();
			}
		} else if (context_ instanceof B2BAgentMallActivity) {
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(
					3);
			myParams.add(new BasicNameValuePair("aim", "reciptgoods"));
			// B2B needs only the numeric order id.
			myParams.add(new BasicNameValuePair("orderid", String
					.valueOf(order.getOrderId())));
			//发送数据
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
		ResultStatus rs = PControler2.getResultStatus(context_, result);
		if (rs.isStatusOK()) {
			try {
				// -1：参数错误，
				// 0:订单未付款
				// 1：成功，比较返回是不是成功
				// 2：成功(已发货)
				// 3:订单已经确认过了
				// 4:订单已经申请销货退款了
				
				int resInt = Integer.valueOf(result);
				// Codes outside -1 to 4 leave the status message as getResultStatus produced it. A
				// non-integer reply, such as JSON, falls to the catch and its failure message.
				switch (resInt) {
				case -1: //参数错误
					rs.setMsg(context_.getString(R.string.orderNoOrUserIdErrror));
					break;
				case 0:
					rs.setMsg(context_.getString(R.string.theOrderWaitingPay)); //订单未付款
					break;
				case 1:	//成功，比较返回是不是成功
					// Code 1 means different things in each mall. B2C treats it as confirmed and
					// disables the button, while B2B only reports that the order awaits delivery
					// and leaves the button enabled.
					if (context_ instanceof B2CBeautyGoodActivity) {
						//确认收货成功 
						rs.setMsg(context_.getString(R.string.confirmReceiptSuccess));
						//设为不可用状态
						tvConfirmReceipt.setEnabled(false);
						tvConfirmReceipt.setText(R.string.haveReceipted);
					} else if (context_ instanceof B2BAgentMallActivity){
						rs.setMsg(context_.getString(R.string.theOrderWaitingDelivery)); //订单等待发货
					}
					break;
				// Code 2 confirms receipt in both malls. Disabling the button stops the same order
				// being confirmed again from it.
				case 2:
					//确认收货成功
					rs.setMsg(context_.getString(R.string.confirmReceiptSuccess));
					//设为不可用状态
					tvConfirmReceipt.setEnabled(false);
					tvConfirmReceipt.setText(R.string.haveReceipted);
					break;
				case 3:
					rs.setMsg(context_.getString(R.string.haveConfirmedReceipt)); //订单已经确认过了
					break;
				case 4:
					rs.setMsg(context_.getString(R.string.theOrderHaveAppliedRefund)); //订单已经申请销货退款了
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// 返回非数字
				rs.setMsg(context_.getString(R.string.failReturnNotInt)); //确认收货失败，返回非整数
			}
		}
		// Dismissed on every path, after any button change and before the toast.
		dismissLoading();
		PControler2.makeToast(context_, rs.getMsg(), Toast.LENGTH_LONG);

		super.onPostExecute(result);
	}
	
}

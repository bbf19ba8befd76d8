/*
 * Places a monthly-settlement order for one supplier in two requests. The first call,
 * aim=getJudgeOrder on index.aspx, reads YJtime to learn whether the user may settle monthly. Only
 * when it is true does the second call to YueJie.aspx create the order. The outcome travels back
 * as a PostResult: a message plus an Order, or null. onPostExecute opens the order result pane
 * when an order exists, and otherwise shows an alert whose retry starts a fresh task for the same
 * supplier.
 */
package com.velreren.b2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.PostResult;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月结提交订单
 *
 */
public class SubmitOrderSettledMonthlyTask extends AsyncTask<Void, Void, PostResult> {
	private String supplierLoginName;
	private Context mContext;
	private ProgressDialog mLoadingDialog = null;
	
	public SubmitOrderSettledMonthlyTask(Context context, String supplierLoginName) {
		this.mContext = context;
		this.supplierLoginName = supplierLoginName;
		mLoadingDialog = new LoadingProgressDialog(context, "正在提交月结订单...");
	}
	
	@Override
	protected PostResult doInBackground(Void... arg0) {
		String msg = "";
		// Any failure in the first step leaves this false, so the second request is skipped and
		// msg explains why.
		boolean canBeSettled = false;
		try {
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(3);
			myParams.add(new BasicNameValuePair("aim", "getJudgeOrder"));
			myParams.add(new BasicNameValuePair("loginphone", URLEncoder.encode(ConstB2.b2bUser.getPhone())));
			myParams.add(new BasicNameValuePair("loginsupplier", URLEncoder.encode(supplierLoginName)));
			String url = "http://b2b.mall.example:828/json/";
			String result = HttpTools.toString(url+"index.aspx", myParams, HttpTools.METHOD_GET);
			if (!PControler2.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				canBeSettled = jsonObject.getBoolean("YJtime");
				if (!canBeSettled) {
					msg = "不可以去月结";
				}
			} else {
				// A null reply and a zero-length reply get different messages.
				if (result == null) {
					msg = mContext.getString(R.string.errorPage);
				} else if (result.length() == 0) {
					msg = mContext.getString(R.string.emptyPage);
				}
			}
		} catch (IOException e) {
			msg = mContext.getString(R.string.netErrorCheckAndTry);
			e.printStackTrace();
		} catch (JSONException e) {
			msg = mContext.getString(R.string.jsonError);
			e.printStackTrace();
		}
		Order order = null;
		if (canBeSettled) {
			try {
				ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(2);
				// YueJie.aspx takes the phone and supplier under the keys longinphone and
				// longinsupplier, unlike the first request's keys.
				myParams.add(new BasicNameValuePair("longinphone", URLEncoder.encode(ConstB2.b2bUser.getPhone())));
				myParams.add(new BasicNameValuePair("longinsupplier", URLEncoder.encode(supplierLoginName)));
				String url = "http://b2b.mall.example:828/json/YueJie.aspx";
				String result = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
				if (!PControler2.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("statu")) {
						String orderNo = json.getString("order");
						String tn = json.getString("tn");
						String totalPrice = json.getString("price");
						order = new Order();
						// The extra field read depends on the host activity: postage for
						// B2CBeautyGoodActivity, and the order id for B2BAgentMallActivity. Any
						// other context gets neither.
						if (mContext instanceof B2CBeautyGoodActivity) {
							order.setPostage(json.getString("postage"));
						} else if (mContext instanceof B2BAgentMallActivity) {
							order.setOrderId(json.getInt("id"));
						}
						order.setOrderNo(orderNo);
						order.setTn(tn);
						order.setTotalPrice(totalPrice);
						// Orders from this task are marked as monthly settled.
						order.setSettledMonthly(true);
						// msg is cleared on success, so a returned order carries an empty message.
						msg = "";
						PControler2.syso(order);
					} else {
						msg = "提交失败，产品无效，请重新下单！state false";
					}
				} else {
					if (result == null) {
						msg = mContext.getString(R.string.errorPage);
					} else if (result.length() == 0) {
						msg = mContext.getString(R.string.emptyPage);
					}
				}
			} catch (IOException e) {
				msg = mContext.getString(R.string.netErrorCheckAndTry);
				e.printStackTrace();
			} catch (JSONException e) {
				msg = mContext.getString(R.string.jsonError);
				e.printStackTrace();
			}
		}
		// order is null whenever settlement was refused or either request failed, which sends
		// onPostExecute to the alert.
		return new PostResult(msg, order);
	}
	
	@Override
	protected void onPostExecute(PostResult postResult) {
		mLoadingDialog.dismiss();
		String msg = postResult.getMsg();
		Order order = (Order) postResult.getObject();
		if (order != null) {
			B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.ORDER_SUBMIT_RESULT, "order_item", order, true, B2BTransFragment.FragmentTag.SETTLEMENT, null);
		} else {
			// Retry reruns both steps from the start, while the close button has no listener.
			AlertUtils.showAlert(mContext, msg, R.string.error, R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new SubmitOrderSettledMonthlyTask(mContext, supplierLoginName)
						.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
				}
			}, R.string.close, null);
		}
		super.onPostExecute(postResult);
	}

}

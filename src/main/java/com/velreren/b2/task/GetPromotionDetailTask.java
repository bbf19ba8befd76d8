/*
 * Fetches a single B2B promotion by id and opens its detail in the sliding pane. The optional
 * backStackTag is set only by the three-argument constructor and is handed to the navigation call;
 * with the two-argument form it stays null. doInBackground returns null on any request failure.
 * onPostExecute treats null as a network error; otherwise it opens the first parsed promotion, or
 * toasts a failure text when none was parsed.
 */
package com.velreren.b2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.b2.entity.Promotion;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetPromotionDetailTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog mLoadingDialog = null;
    private Context context;
	private int id;
	private B2BTransFragment.FragmentTag backStackTag;

	public GetPromotionDetailTask(Context context, int id) {
		this.context = context;
		this.id = id;
		// The same dialog is dismissed first thing in onPostExecute, before any parsing.
		mLoadingDialog = new LoadingProgressDialog(context, "正在加载中...");
	}
	
	public GetPromotionDetailTask(Context context, int id, B2BTransFragment.FragmentTag backStackTag) {
		this(context, id);
		this.backStackTag = backStackTag;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams;
		String url = "http://b2b.shop.example:828/json/getproduct.aspx";
		myParams = new ArrayList<BasicNameValuePair>(1);
		myParams.add(new BasicNameValuePair("aim", "singlePromotion"));
		myParams.add(new BasicNameValuePair("userphone", ConstB2.b2bUser.getPhone()));
		myParams.add(new BasicNameValuePair("promotionId", String.valueOf(id)));
		// The user type is URL-encoded while the phone is sent as stored.
		myParams.add(new BasicNameValuePair("usertype", URLEncoder.encode(ConstB2.b2bUser.getUserType())));
		
		String result;
		try {
			result = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			// This task uses null, not NET_ERROR, as its failure marker, and onPostExecute tests
			// for exactly that.
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		mLoadingDialog.dismiss();
		String msg = "";
		if(result != null) {
			try {
				ArrayList<Promotion> promotionList = ResourceMaker.parseB2BPromotion(result, false);
				if(promotionList != null && promotionList.size() > 0) {
					// Only the first element is used. The last argument joins "promotion" with the
					// promotion's id, so id 42 gives "promotion42". msg stays "" on this path.
					B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.PROMOTION_DETAIL, "promotion", promotionList.get(0), false, backStackTag, "promotion"+promotionList.get(0).getId());
				} else {
					msg = "获取商品信息失败！";
				}
			} catch (JSONException e) {
				msg = context.getString(R.string.jsonError);
				e.printStackTrace();
			}
		} else {
			msg = context.getString(R.string.netErrorCheckAndTry);
		}
		
		PControler2.makeToast(context, msg, Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
}

/*
 * Searches B2B products by keyword, one page at a time, and passes the results to the multi-column
 * list fragment. It calls a fixed getproduct endpoint instead of going through Urls. It checks for
 * a null reply itself instead of using the ResultStatus helpers, choosing among a fixed empty
 * text, a JSON error and a network error.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.fragment.B2BItemMultiColumnListFragment;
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

public class GetB2BItemsByKeywordsTask extends AsyncTask<Void, Void, String> {
	
	private Context mContext;
	private B2BItemMultiColumnListFragment mFragment;
	private int mPageIndex;
	/**
	 * The raw keywords, which are encoded only when the request is built.
	 */
	private String mKeywords;

	public GetB2BItemsByKeywordsTask(B2BItemMultiColumnListFragment fragment,
			int pageIndex, String keywords) {
		mFragment = fragment;
		mContext = mFragment.getActivity();
		mPageIndex = pageIndex;
		mKeywords = keywords;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(4);
		myParams.add(new BasicNameValuePair("aim", "keywordproduct"));
		// Phone, keyword and user type are URL-encoded with the platform default charset, while
		// page values are added as plain numbers.
		myParams.add(new BasicNameValuePair("userphone", URLEncoder.encode(ConstB2.b2bUser.getPhone())));
		myParams.add(new BasicNameValuePair("keyword", URLEncoder.encode(mKeywords)));
		myParams.add(new BasicNameValuePair("page", String.valueOf(mPageIndex)));
		// The page size is fixed at 16, compared with 24 in the multi-condition search.
		myParams.add(new BasicNameValuePair("pagesize", String.valueOf(16)));
		myParams.add(new BasicNameValuePair("usertype", URLEncoder.encode(ConstB2.b2bUser.getUserType())));
		
		String url = "http://b2b.mall.example:828/json/getproduct.aspx";
		String myResult;
		try {
			myResult = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			// Any failure yields null, which onPostExecute reports as a network error.
			myResult = null;
			e.printStackTrace();
		}
		return myResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ArrayList<B2BItem> itemList = null;
		String msg;
		if (result != null) {
			try {
				itemList = ResourceMaker.parseB2BItem(result, true);
				// A null list and an empty list both give the same fixed no-more-products text,
				// whatever the page.
				if (itemList == null || itemList.size() <= 0) {
					msg = "没有更多产品！";
				} else {
					msg = "";
				}
			} catch (JSONException e) {
				msg = mContext.getString(R.string.jsonError);
				e.printStackTrace();
			}
		} else {
			msg = mContext.getString(R.string.netErrorCheckAndTry);
		}
		PControler2.makeToast(mContext, msg, Toast.LENGTH_SHORT);
		// The fragment receives null after a network or JSON failure, and otherwise the parsed
		// list, which may be empty.
		mFragment.onGetMoreGoodsFinish(itemList);
		super.onPostExecute(result);
	}
}

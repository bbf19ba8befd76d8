/*
 * Runs a combined B2B product search by keyword, type and brand, one page of 24 at a time, and
 * returns the parsed items to the multi-column list fragment. The three filters come from
 * execute's arguments in that order. The reply goes through getResultStatus and then
 * ResourceMaker.parseB2BItem.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.fragment.B2BItemMultiColumnListFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetB2BItemsByMutilConditionTask extends AsyncTask<String, Void, String> {

	private B2BItemMultiColumnListFragment mFragment;
	/**
	 * Page 1 selects the "none" text for an empty page, and later pages get the "no more" text.
	 */
	private int mPageIndex;

	public GetB2BItemsByMutilConditionTask(B2BItemMultiColumnListFragment fragment,
			int pageIndex) {
		mFragment = fragment;
		context_ = mFragment.getActivity();
		mPageIndex = pageIndex;
	}
	
	@Override
	protected String doInBackground(String... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(7);
		myParams.add(new BasicNameValuePair("aim", "searchproduct"));
		myParams.add(new BasicNameValuePair("phone", encode(ConstB2.b2bUser.getPhone())));
		// params must hold at least three values: keyword, type and brand, in that order.
		myParams.add(new BasicNameValuePair("keyword", encode(params[0])));
		myParams.add(new BasicNameValuePair("type", encode(params[1])));
		myParams.add(new BasicNameValuePair("brand", encode(params[2])));
		myParams.add(new BasicNameValuePair("page", String.valueOf(mPageIndex)));
		myParams.add(new BasicNameValuePair("pagesize", String.valueOf(24)));
		
		String myResult;
		try {
			myResult = HttpTools.toString(Urls.getB2BGetProductUrl(), myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			myResult = NET_ERROR;
			e.printStackTrace();
		}
		return myResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		ArrayList<B2BItem> itemList = null;
		if (rs.isStatusOK()) {
			try {
				itemList = ResourceMaker.parseB2BItem(result, true);
				// Only a non-null empty list sets a message here; a null list leaves rs unchanged.
				if (itemList != null && itemList.size() == 0) {
					if (mPageIndex == 1) {
						rs.setMsg(getString_(R.string.haveNot) + getString_(R.string.item_exMark));
					} else {
						rs.setMsg(getString_(R.string.haveNotMore) + getString_(R.string.item_exMark));
					}
				}
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
		// This is called on every path; itemList is null when the status check or parsing fails.
		mFragment.onGetMoreGoodsFinish(itemList);
		super.onPostExecute(result);
	}
}

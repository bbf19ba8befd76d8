/*
 * Fetches one page of the B2B user's refund applications and gives the parsed items to the refund
 * list fragment. The page number comes from the constructor, and the page size is fixed at 16.
 * Parsing is left to ResourceMaker.parseApplyRefundItems; this class only builds the request and
 * picks the text shown for an empty result.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.fragment.ApplyRefundPtrListFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetApplyRefundsTask extends AsyncTask<Void, Void, String> {
	
	private ApplyRefundPtrListFragment applyRefundFragment;
	/**
	 * Sent as is; page 1 selects the "none" text for an empty result, and later pages select the
	 * "no more" text.
	 */
	private int pageIndex;

	public GetApplyRefundsTask(ApplyRefundPtrListFragment applyRefundPtrListFragment, int pageIndex) {
		applyRefundFragment = applyRefundPtrListFragment;
		context_ = applyRefundFragment.getActivity();
		this.pageIndex = pageIndex;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(4);
		myParams.add(new BasicNameValuePair("aim", "GetSalsreturn"));
		myParams.add(new BasicNameValuePair("loginPhone", String.valueOf(ConstB2.b2bUser.getCustomerPhone())));
		myParams.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
		myParams.add(new BasicNameValuePair("pagesize", String.valueOf(16)));
		
		String url = Urls.getB2BIndexUrl();
		String myResult;
		try {
			myResult = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
		} catch (Exception e) {
			myResult = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		return myResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = PControler2.getResultStatus(context_, result);
		ArrayList<B2BCartItem> items = null;
		if (rs.isStatusOK()) {
			try {
				items = ResourceMaker.parseApplyRefundItems(result);
				if (items == null || items.size() == 0) {
					// The fragment tag is placed inside the message, and a null tag becomes empty
					// so that the concatenation never inserts "null".
					String tag = applyRefundFragment.getTag();
					if (tag == null) {
						tag = "";
					}
					// For example, with tag T, page 1 gives haveNot + T + item_exMark, while page
					// 3 gives haveNotMore + T + item_exMark.
					if (pageIndex == 1) {
						rs.setMsg(getString_(R.string.haveNot) + tag + getString_(R.string.item_exMark));
					} else {
						rs.setMsg(getString_(R.string.haveNotMore) + tag + getString_(R.string.item_exMark));
					}
				}
			} catch (JSONException e) {
				rs.setMsg(context_.getString(R.string.jsonError));
				e.printStackTrace();
			}
		}
		PControler2.makeToast(context_, rs.getMsg(), Toast.LENGTH_LONG);
		// This is called on every path, with null when the status check or parsing fails.
		applyRefundFragment.onGetMoreItemsFinish(items);
		super.onPostExecute(result);
	}
}

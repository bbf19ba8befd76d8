/*
 * Loads one page of B2B promotions for the multi-column list fragment. The constructor stores the
 * fragment and its activity, so the fragment must be attached. doInBackground queries with the
 * user's URL-encoded phone and user type, the page index and 16 per page, and returns null on
 * failure. onPostExecute turns null into the network-error message, otherwise parses the reply and
 * picks a message. It then toasts and always hands the list, null on failure, to
 * onGetMorePromotionsFinish.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.Promotion;
import com.velreren.b2.fragment.B2BPromotionMultiColumnListFragment;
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

public class GetPromotionsTask extends AsyncTask<Void, Void, String> {
    private String mTypeId;
    private B2BPromotionMultiColumnListFragment mFragment;
    private int mPageIndex;
    private Context mContext;

    public GetPromotionsTask(B2BPromotionMultiColumnListFragment fragment, int pageIndex) {
        this.mFragment = fragment;
        mContext = mFragment.getActivity();
        this.mPageIndex = pageIndex;
    }

    @Override
    protected String doInBackground(Void... params) {
        ArrayList<BasicNameValuePair> myParams;
        String url = "http://b2b.shop.example:828/json/getproduct.aspx";
        myParams = new ArrayList<BasicNameValuePair>(4);
        myParams.add(new BasicNameValuePair("aim", "allPromotion"));
        myParams.add(new BasicNameValuePair("userphone", URLEncoder.encode(ConstB2.b2bUser
                .getPhone())));
        myParams.add(new BasicNameValuePair("page", String.valueOf(mPageIndex)));
        myParams.add(new BasicNameValuePair("pagesize", String
                .valueOf(16)));
        myParams.add(new BasicNameValuePair("usertype", URLEncoder.encode(ConstB2.b2bUser
                .getUserType())));

        String myResult;
        try {
            myResult = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
        } catch (Exception e) {
            myResult = null;
            e.printStackTrace();
        }
        return myResult;
    }

    @Override
    protected void onPostExecute(String result) {
        String msg = "";
        ArrayList<Promotion> promotionList = null;
        if (result != null) {
            try {
                promotionList = ResourceMaker.parseB2BPromotion(result, true);
                // A null or empty parse result gives the fixed "no more products" text; an empty
                // list is still passed on as is.
                if (promotionList != null && promotionList.size() > 0) {
                    msg = "";
                } else {
                    msg = "没有更多产品！";
                }
            } catch (JSONException e) {
                msg = mContext.getString(R.string.jsonError);
                e.printStackTrace();
            }
        } else {
            msg = mContext.getString(R.string.netErrorCheckAndTry);
        }
        PControler2.makeToast(mContext, msg, Toast.LENGTH_SHORT);
        // Called on every path, so the fragment always gets an answer to its page request.
        mFragment.onGetMorePromotionsFinish(promotionList);
        super.onPostExecute(result);
    }

}

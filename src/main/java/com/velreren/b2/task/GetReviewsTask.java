/*
 * Loads one page of product reviews for ReviewDialogFragment and parses the JSON itself instead of
 * going through ResourceMaker. The request carries only the goods id, the page index and a page
 * size of 16, and a failure returns null. onPostExecute reads the "reviews" array and builds one
 * Review per element from its userid, score, desc and time fields. It then picks a message, toasts
 * it and always hands the list to onGetReviewFinish.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.Review;
import com.velreren.b2.fragment.ReviewDialogFragment;
import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReviewsTask extends AsyncTask<Void, Void, String>{
	private ReviewDialogFragment mReviewDialogFragment;
    private Context mContext;
    private int mPageIndex;
    private int mGoodsId;

    public GetReviewsTask(ReviewDialogFragment rdf, int pageIndex,
    		int goodsId) {
        this.mReviewDialogFragment = rdf;
        this.mContext = rdf.getActivity();
        this.mPageIndex = pageIndex;
        this.mGoodsId = goodsId;
    }
	@Override
	protected String doInBackground(Void... params) {
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(4);
        myParams.add(new BasicNameValuePair("id", String.valueOf(mGoodsId)));
        myParams.add(new BasicNameValuePair("index", String.valueOf(mPageIndex)));
        myParams.add(new BasicNameValuePair("size", String.valueOf(16)));

        String myResult;
        try {
            myResult = HttpTools.toString("http://www.shop.example/json/productreview.aspx", myParams, HttpTools.METHOD_GET);
        } catch (Exception e) {
            myResult = null;
            e.printStackTrace();
        }
        return myResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		String msg = "";
        ArrayList<Review> reviewList = null;
        if (result != null) {
            try {
            	JSONObject jo = new JSONObject(result);
            	// If "reviews" is missing, the throw comes before reviewList is assigned, so the
            	// fragment gets null. If a later element lacks a field, the list built so far is
            	// passed on.
            	JSONArray reviewJsonArray = jo.getJSONArray("reviews");
            	// The list is sized to the array, so one page of 16 allocates 16 slots.
            	reviewList = new ArrayList<Review>(reviewJsonArray.length());
            	for(int i=0; i<reviewJsonArray.length(); i++) {
            		JSONObject reviewJsonObject = reviewJsonArray.getJSONObject(i);
            		Review review = new Review();
            		// The JSON "userid" field is what is stored as the review's id.
            		review.setId(reviewJsonObject.getInt("userid"));
            		review.setScore(reviewJsonObject.getInt("score"));
            		review.setDesc(reviewJsonObject.getString("desc"));
            		review.setCreateTime(reviewJsonObject.getString("time"));
            		reviewList.add(review);
            	}
                // Here reviewList is already non-null, so only the size test decides between ""
                // and the fixed "no more reviews" text.
                if (reviewList != null && reviewList.size() > 0) {
                    msg = "";
                } else {
                    msg = "没有更多评论！";
                }
            } catch (JSONException e) {
                msg = mContext.getString(R.string.jsonError);
                e.printStackTrace();
            }
        } else {
            msg = mContext.getString(R.string.netErrorCheckAndTry);
        }
        PControler2.makeToast(mContext, msg, Toast.LENGTH_SHORT);
        // Runs on every path after the toast; the list is null when the reply was null.
        mReviewDialogFragment.onGetReviewFinish(reviewList);
        super.onPostExecute(result);
	}
}

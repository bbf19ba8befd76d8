/*
 * Runs a background product search filtered by type and brand ID strings and hands the resulting
 * page of items to a multi-column list fragment. The constructor captures the fragment and its
 * activity. doInBackground builds a GET query from the page index, a fixed page size of 16, and
 * the B2B user's phone and user type. onPostExecute parses the returned JSON, picks a toast
 * message and calls the fragment's onGetMoreGoodsFinish. ConstB2.b2bUser must be set before
 * execution, because its getters are called on the worker thread.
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

/**
 * 获取更多按品牌及产品类型获取商品
 */
public class GetB2BItemsByTypeBrandTask extends
        AsyncTask<Void, Void, String> {

    private B2BItemMultiColumnListFragment mFragment;
    private Context mContext;
    private int mPageIndex;
    private String mTypes;
    private String mBrands;

    /**
     * 
     * @param fragment
     *            fragment
     * @param pageIndex
     *            页码
     * @param types
     *            类型ID组合字符串
     * @param brands
     *            品牌ID组合字符串
     */
    public GetB2BItemsByTypeBrandTask(B2BItemMultiColumnListFragment fragment, int pageIndex,
            String types, String brands) {
        super();
        this.mFragment = fragment;
        // The activity is read at construction, so the fragment must already be attached; the
        // activity then supplies the strings and the toast context in onPostExecute.
        this.mContext = mFragment.getActivity();
        this.mPageIndex = pageIndex;
        this.mTypes = types;
        this.mBrands = brands;
    }

    @Override
    protected String doInBackground(Void... params) {
        String dReturn;
        ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(4);
        myParams.add(new BasicNameValuePair("aim", "searchproduct"));
        // The phone, type, brand and user type values are URL-encoded before being added, while
        // the page and page size go in as plain numbers.
        myParams.add(new BasicNameValuePair("userphone", URLEncoder
                .encode(ConstB2.b2bUser.getPhone())));
        myParams.add(new BasicNameValuePair("type", URLEncoder.encode(mTypes)));
        myParams.add(new BasicNameValuePair("brand", URLEncoder.encode(mBrands)));
        myParams.add(new BasicNameValuePair("page", String.valueOf(mPageIndex)));
        myParams.add(new BasicNameValuePair("pagesize", String
                .valueOf(16))); // 每一页数据数目
        myParams.add(new BasicNameValuePair("usertype", URLEncoder.encode(ConstB2.b2bUser
                .getUserType())));
        // http 访问
        try {
            // Only the HTTP call is inside the try. An exception there becomes a null result,
            // which onPostExecute reports as a network error.
            dReturn = HttpTools.toString("http://b2b.trade-mall.example:828/json/getproduct.aspx",
                    myParams, HttpTools.METHOD_GET);
        } catch (Exception e) {
            dReturn = null;
            e.printStackTrace();
        }
        return dReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        ArrayList<B2BItem> itemList = null;
        String msg;
        if (result != null) {
            try {
                // A null or empty parsed list is reported as no more products.
                itemList = ResourceMaker.parseB2BItem(result, true);
                if (itemList == null || itemList.size() <= 0) {
                    msg = "没有更多产品！";
                } else {
                    // A page with items leaves the message empty, and that empty string is still
                    // passed to the toast helper.
                    msg = "";
                }
            } catch (JSONException e) {
                msg = mContext.getString(R.string.jsonError);
                e.printStackTrace();
            }
        } else {
            msg = mContext.getString(R.string.netErrorCheckAndTry);
        }
        // The fragment callback runs on every path. It receives null after a network or JSON
        // error, so it must cope with null as well as an empty list.
        PControler2.makeToast(mContext, msg, Toast.LENGTH_SHORT);
        mFragment.onGetMoreGoodsFinish(itemList);
        super.onPostExecute(result);
    }

}

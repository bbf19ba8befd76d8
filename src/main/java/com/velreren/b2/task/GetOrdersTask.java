/*
 * Fetches one page of orders filtered by status for OrderPtrListFragment. It chooses the B2C or
 * B2B endpoint and parameter names from the host activity. The constructor takes both the context
 * and the mall type from the fragment's activity. doInBackground builds the request from the
 * logged-in staff member or user held in ConstB2. onPostExecute parses the reply through
 * ResourceMaker, rewrites the status message when a page comes back empty, toasts it, and always
 * passes the list, or null on failure, to onGetMoreOrdersFinish.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.OrderPtrListFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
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
import org.json.JSONException;

public class GetOrdersTask extends AsyncTask<Void, Void, String> {
    private OrderPtrListFragment orderFragment;
    private int pageIndex;
    /**
     * Sent as the status filter. When it is empty, it also suppresses the fragment-tag text in the
     * empty-page message.
     */
    private String statu;
    private int mB2Type;

    public GetOrdersTask(OrderPtrListFragment fragment, int pageIndex, String statu) {
        this.orderFragment = fragment;
        this.context_ = fragment.getActivity();
        this.pageIndex = pageIndex;
        this.statu = statu;
        // This must agree with the identical check in doInBackground, because mB2Type tells the
        // parser which reply format the chosen endpoint returns.
        if (context_ instanceof B2CBeautyGoodActivity) {
            mB2Type = ConstB2.B2C;
        } else if (context_ instanceof B2BAgentMallActivity) {
            mB2Type = ConstB2.B2B;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        ArrayList<BasicNameValuePair> myParams = null;
        String url = "";
        if (context_ instanceof B2CBeautyGoodActivity) {
            myParams = new ArrayList<BasicNameValuePair>(5);
            myParams.add(new BasicNameValuePair("aim", "getorder"));
            // B2C identifies the caller by staff id and pages with index and size. The B2B branch
            // uses the phone, page and pagesize and adds a blank ordercode. Both ask for 16 orders
            // per page.
            myParams.add(new BasicNameValuePair("id", String.valueOf(ConstB2.b2cStaff.getId())));
            myParams.add(new BasicNameValuePair("index", String.valueOf(pageIndex)));
            myParams.add(new BasicNameValuePair("size", String
                    .valueOf(16)));
            myParams.add(new BasicNameValuePair("statu", encode(statu)));
            url = "http://www.shop.example/json/index.aspx";
        } else if (context_ instanceof B2BAgentMallActivity) {
            myParams = new ArrayList<BasicNameValuePair>(5);
            myParams.add(new BasicNameValuePair("aim", "getorder"));
            myParams.add(new BasicNameValuePair("loginphonge", String.valueOf(ConstB2.b2bUser
                    .getPhone())));
            myParams.add(new BasicNameValuePair("ordercode", ""));
            myParams.add(new BasicNameValuePair("page", String.valueOf(pageIndex)));
            myParams.add(new BasicNameValuePair("pagesize", String
                    .valueOf(16)));
            myParams.add(new BasicNameValuePair("statu", encode(statu)));
            url = Urls.getB2BIndexUrl();
        }
        String myResult;
        try {
            myResult = HttpTools.toString(url, myParams, HttpTools.METHOD_GET);
        } catch (Exception e) {
            myResult = NET_ERROR;
            e.printStackTrace();
        }

        return myResult;
    }

    @Override
    protected void onPostExecute(String result) {
        ResultStatus rs = getResultStatus(result);
        ArrayList<Order> orderList = null;
        if (rs.isStatusOK()) {
            try {
                orderList = ResourceMaker.parseOrder(result, mB2Type, false);
                // The tag sits between two string resources. For example, with tag "X" on page 1
                // the text is haveNot + "X" + order_exMark. A null tag or an empty status puts ""
                // there instead.
                String tag = orderFragment.getTag();
                if (tag == null || PControler2.isEmpty(statu)) {
                    tag = "";
                }
                // Only an empty, non-null list changes the message: page 1 gets the "none" wording
                // and later pages the "no more" wording. A non-empty page keeps the server's
                // status message.
                if (orderList != null && orderList.size() == 0) {
                    if (pageIndex == 1) {
                        rs.setMsg(getString_(R.string.haveNot) + tag
                                + getString_(R.string.order_exMark));
                    } else {
                        rs.setMsg(getString_(R.string.haveNotMore) + tag
                                + getString_(R.string.order_exMark));
                    }
                }
            } catch (JSONException e) {
                rs.setMsg(getString_(R.string.jsonError));
                e.printStackTrace();
            }
        }

        makeToast(rs.getMsg(), Toast.LENGTH_LONG);
        // Always called. orderList stays null when the status is not OK or parsing throws.
        orderFragment.onGetMoreOrdersFinish(orderList);
        super.onPostExecute(result);
    }
}

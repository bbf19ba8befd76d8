/*
 * Loads the detail of one product by ID and opens the item detail screen for it. The constructor
 * chooses retail or B2B mode from the activity class and calls showLoading straight away.
 * doInBackground picks the endpoint and query for that mode and fetches the response.
 * onPostExecute parses the response and navigates with the first item, using B2CTransFragment.goTo
 * in retail mode or B2BTransFragment.goToSlidingPane with the optional back-stack tag in B2B mode.
 * It then calls dismissLoading and shows the status message.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.B2CTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetItemDetailTask extends AsyncTask<Void, Void, String> {
    private int id;
    /**
     * Only the three-argument constructor sets this tag; otherwise it is passed to goToSlidingPane
     * as null.
     */
    private B2BTransFragment.FragmentTag backStackTag = null;
    private int mB2Type;

    /**
     * 
     * @param context
     * @param backStackTag
     *            描述提货系统中的后退事务
     * @param id
     */
    public GetItemDetailTask(Context context, int id, B2BTransFragment.FragmentTag backStackTag) {
        this(context, id);
        this.backStackTag = backStackTag;
    }

    public GetItemDetailTask(Context context, int id) {
        this.context_ = context;
        this.id = id;
        // An activity of neither listed class leaves mB2Type at 0.
        if (context_ instanceof B2CBeautyGoodActivity) {
            mB2Type = ConstB2.B2C;
        } else if (context_ instanceof B2BAgentMallActivity) {
            mB2Type = ConstB2.B2B;
        }
        // showLoading is called when the task is created, not when it executes; dismissLoading in
        // onPostExecute is its counterpart.
        showLoading();
    }

    @Override
    protected String doInBackground(Void... params) {
        // dReturn first holds the endpoint URL chosen by the switch and is then overwritten with
        // the response. If no case matches, the request is made with the empty string as its URL.
        String dReturn = "";
        ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(
                1);
        switch (mB2Type) {
            case ConstB2.B2C: { // B2C
                dReturn = "http://www.retail-mall.example/JSON/getproduct.aspx";
                myParams.add(new BasicNameValuePair("id", String
                        .valueOf(id)));
            }
                break;
            case ConstB2.B2B: { // B2B
                dReturn = Urls.getB2BGetProductUrl();
                myParams.add(new BasicNameValuePair("aim", "singleproduct"));
                // B2B detail requests send the phone as phone or userphone depending on isB2BUBuy,
                // and only the user type goes through encode.
                myParams.add(new BasicNameValuePair((ConstB2.isB2BUBuy ? "phone" : "userphone"),
                        ConstB2.b2bUser.getPhone()));
                myParams.add(new BasicNameValuePair("idproduct", String.valueOf(id)));
                myParams.add(new BasicNameValuePair("usertype", encode(ConstB2.b2bUser
                        .getUserType())));
            }
                break;
        }

        // http 访问
        try {
            dReturn = HttpTools.toString(dReturn, myParams,
                    HttpTools.METHOD_GET);
        } catch (Exception e) {
            dReturn = null;
            e.printStackTrace();
        }
        return dReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        ResultStatus rs = getResultStatus(result);
        if (rs.isStatusOK()) {
            try {
                switch (mB2Type) {
                    case ConstB2.B2C:
                        // Retail responses are parsed with the BEAUTYGOODS mall type and B2B
                        // responses with the false flag. In both modes only the first parsed item
                        // is shown.
                        List<B2CItem> B2CList = ResourceMaker.parseB2CItem(result,
                                ConstB2.MallType.BEAUTYGOODS);
                        if (B2CList != null && B2CList.size() > 0) {
                            B2CTransFragment.goTo(
                                    B2BTransFragment.FragmentTag.ITEM_DETAIL, "item",
                                    B2CList.get(0), true);
                        } else {
                            rs.setMsg(getString_(R.string.getProductFail));
                        }
                        break;
                    case ConstB2.B2B:
                        ArrayList<B2BItem> B2BList = ResourceMaker.parseB2BItem(result, false);
                        if (B2BList != null && B2BList.size() > 0) {
                            // The B2B screen is opened with false, the back-stack tag and null as
                            // its last three arguments, while the retail call passes true.
                            B2BTransFragment.goToSlidingPane(
                                    B2BTransFragment.FragmentTag.ITEM_DETAIL, "item",
                                    B2BList.get(0), false, backStackTag, null);
                        } else {
                            rs.setMsg(getString_(R.string.getProductFail));
                        }
                        break;
                }

            } catch (JSONException e) {
                rs.setMsg(getString_(R.string.jsonError));
                e.printStackTrace();
            }
        }
        // The loading indicator is dismissed on every path, including parse errors and after
        // navigation.
        dismissLoading();
        makeToast(rs.getMsg(), Toast.LENGTH_LONG);
        super.onPostExecute(result);
    }
}

/*
 * Loads one page of products of a single type, 24 items per page, for the multi-column list
 * fragment. doInBackground sends the allproduct query, with the user's phone and user type passed
 * through the base task's encode helper, to the product URL from Urls. onPostExecute turns the raw
 * result into a ResultStatus and parses items only when that status is OK. For an empty result it
 * builds a message from the fragment's tag; it then shows the status message and always calls
 * onGetMoreGoodsFinish.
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
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GetB2BItemsTask extends AsyncTask<Void, Void, String> {

    private B2BItemMultiColumnListFragment mFragment;
    private String mTypeId;
    private int mPageIndex;

    /**
     * 
     * @param fragment
     *            fragment
     * @param pageIndex
     *            页码
     * @param typeId
     *            类型ID
     */
    public GetB2BItemsTask(B2BItemMultiColumnListFragment fragment, int pageIndex, String typeId) {
        super();
        this.mFragment = fragment;
        // context_ is the base task's context field. It is used later for string lookups and the
        // toast.
        this.context_ = mFragment.getActivity();
        this.mPageIndex = pageIndex;
        this.mTypeId = typeId;
    }

    @Override
    protected String doInBackground(Void... params) {
        String dReturn;
        ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(4);
        myParams.add(new BasicNameValuePair("aim", "allproduct"));
        myParams.add(new BasicNameValuePair("userphone", encode(ConstB2.b2bUser.getPhone())));
        myParams.add(new BasicNameValuePair("type", encode(mTypeId)));
        myParams.add(new BasicNameValuePair("page", String.valueOf(mPageIndex)));
        myParams.add(new BasicNameValuePair("pagesize", String
                .valueOf(24))); // 每一页数据数目
        myParams.add(new BasicNameValuePair("usertype", encode(ConstB2.b2bUser.getUserType())));// 商家类型
        // http 访问
        try {
            // A failed request yields null, and getResultStatus in onPostExecute decides how to
            // report it.
            dReturn = HttpTools.toString(Urls.getB2BGetProductUrl(), myParams,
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
        ArrayList<B2BItem> itemList = null;
        if (rs.isStatusOK()) {
            try {
                itemList = ResourceMaker.parseB2BItem(result, true);
                // Only a parsed list that is empty gets a replacement message; a null list from
                // the parser leaves the status message as it was.
                if (itemList != null && itemList.size() == 0) {
                    // The fragment's tag is inserted as the category word in the message. A tag
                    // that PControler2.isEmpty rejects is replaced by an empty string.
                    String tag = mFragment.getTag();
                    if (PControler2.isEmpty(tag)){
                        tag = "";
                    }
                    // Page 1 uses the haveNot wording and later pages use haveNotMore. For
                    // example, tag T on page 3 gives haveNotMore + T + item_exMark.
                    if (mPageIndex == 1) {
                        rs.setMsg(context_.getString(R.string.haveNot) + tag
                                + context_.getString(R.string.item_exMark));
                    } else {
                        rs.setMsg(context_.getString(R.string.haveNotMore)
                                + tag + context_.getString(R.string.item_exMark));
                    }
                }
            } catch (JSONException e) {
                rs.setMsg(getString_(R.string.jsonError));
                e.printStackTrace();
            }
        }
        makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
        // itemList stays null when the status is not OK or the JSON cannot be parsed.
        mFragment.onGetMoreGoodsFinish(itemList);
        super.onPostExecute(result);
    }

}

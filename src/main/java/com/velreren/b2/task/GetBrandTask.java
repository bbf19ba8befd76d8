/*
 * Fetches the brand list for a dialog fragment and hands it back as an array of unchecked Brand
 * objects. The constructor picks retail (B2C) or B2B mode from the dialog's activity type and
 * keeps a reference to the progress bar. doInBackground sends getTypeBrand either to the retail
 * index page or to the B2B index URL with the user's phone and type. onPostExecute reads the brand
 * JSON array, hides the progress bar, shows the status message and then calls the dialog's
 * onGetBrandFinish.
 */
package com.velreren.b2.task;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velreren.b2.entity.Brand;
import com.velreren.b2.fragment.UniversalDialogFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取品牌的异步任务
 */
public class GetBrandTask extends AsyncTask<Void, Void, String> {

    private UniversalDialogFragment fragment;
    private int mB2Type;
    private ProgressBar mLoading = null;

    public GetBrandTask(UniversalDialogFragment fragment, ProgressBar loading) {
        super();
        this.fragment = fragment;
        this.context_ = fragment.getActivity();
        // Only B2CBeautyGoodActivity selects retail mode; any other activity falls back to B2B.
        if (context_ instanceof B2CBeautyGoodActivity) {
            this.mB2Type = ConstB2.B2C;
        } else {
            this.mB2Type = ConstB2.B2B; // 默认B2B
        }
        this.mLoading = loading;
    }

    @Override
    protected String doInBackground(Void... params) {
        String dReturn = null;
        ArrayList<BasicNameValuePair> brandParams = new ArrayList<BasicNameValuePair>(3);
        switch (mB2Type) {
            // The retail request carries only the aim parameter and reads nothing from the
            // logged-in user.
            case ConstB2.B2C: { // B2C
                brandParams.add(new BasicNameValuePair("aim", "getTypeBrand"));
                // http 访问
                try {
                    dReturn = HttpTools.toString(
                            "http://www.retail-mall.example/json/index.aspx", brandParams,
                            HttpTools.METHOD_GET);
                } catch (Exception e) {
                    // A failed retail request returns null, while the B2B branch returns
                    // NET_ERROR; both go through getResultStatus.
                    dReturn = null;
                    e.printStackTrace();
                }
            }
                break;
            case ConstB2.B2B: { // B2B
                brandParams.add(new BasicNameValuePair("aim", "getTypeBrand"));
                // The phone is sent as phone when ConstB2.isB2BUBuy is set and as userphone
                // otherwise. Neither the phone nor the user type is URL-encoded in this task.
                brandParams.add(new BasicNameValuePair(ConstB2.isB2BUBuy ? "phone" : "userphone",
                        ConstB2.b2bUser.getPhone()));
                brandParams.add(new BasicNameValuePair("usertype", ConstB2.b2bUser.getUserType()));
                // http 访问
                try {
                    dReturn = HttpTools.toString(Urls.getB2BIndexUrl(),
                            brandParams, HttpTools.METHOD_GET);
                } catch (Exception e) {
                    dReturn = NET_ERROR;
                    e.printStackTrace();
                }
            }
                break;
        }
        return dReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        ResultStatus rs = getResultStatus(result);
        Brand[] brandList = null;
        if (rs.isStatusOK()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing brand key leaves brandList null. A failure inside the loop leaves it
                // allocated with null slots from that index on. Either way the message becomes
                // jsonError.
                JSONArray jsonArray = jsonObject.getJSONArray("brand");
                brandList = new Brand[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject brandJsonObject = jsonArray.getJSONObject(i);
                    
                    Brand brand = new Brand();
                    brand.setId(brandJsonObject.getInt("id"));
                    brand.setName(brandJsonObject.getString("name"));
                    // Every brand starts unchecked.
                    brand.setChecked(false);
                    brandList[i] = brand;
                    
                }
                // An empty array yields a zero-length array, not null, together with the
                // brandsEmpty message.
                if (brandList != null && brandList.length == 0) {
                    rs.setMsg(context_.getString(R.string.brandsEmpty));
                }
            } catch (JSONException e) {
                rs.setMsg(getString_(R.string.jsonError));
                e.printStackTrace();
            }
        }
        // The progress bar is hidden on every path, errors included, before the toast and the
        // callback.
        mLoading.setVisibility(View.GONE);
        makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
        this.fragment.onGetBrandFinish(brandList);
        super.onPostExecute(result);
    }

}

/*
 * Fetches the customers linked to the current B2B user and passes them to the customer dialog.
 * doInBackground sends getUsersphone with the user's phone as PromotionsPhone to the B2B index
 * page, and returns PControler2.NET_ERROR if the request throws. onPostExecute handles null, empty
 * and NET_ERROR results separately before parsing the Users array into Customer objects. It calls
 * onGetCustomersFinish before showing the toast.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.Customer;
import com.velreren.b2.fragment.CustomerDialogFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户的异步任务
 *
 */
public class GetCustomersTask extends
        AsyncTask<Void, Void, String> {

    private CustomerDialogFragment fragment;
    private Context context;

    public GetCustomersTask(CustomerDialogFragment fragment) {
        super();
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    protected String doInBackground(Void... params) {
        String dReturn;
        ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(2);
        myParams.add(new BasicNameValuePair("aim", "getUsersphone"));
        myParams.add(new BasicNameValuePair("PromotionsPhone", ConstB2.b2bUser
                .getPhone()));
        // http 访问
        try {
            dReturn = HttpTools.toString(
                    "http://b2b.trade-mall.example:828/json/index.aspx", myParams,
                    HttpTools.METHOD_GET);
        } catch (Exception e) {
            // A failed request returns a marker string instead of null; onPostExecute compares the
            // result against NET_ERROR after its null and empty checks.
            dReturn = PControler2.NET_ERROR;
            e.printStackTrace();
        }
        return dReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        ArrayList<Customer> customerList = null;
        String msg;
        // The checks run in order: null, empty string, NET_ERROR marker, then JSON. The null check
        // has to come first because the later checks call methods on result.
        if (result == null) {
            msg = context.getString(R.string.errorPage);
        } else if (result.length() == 0) {
            msg = context.getString(R.string.emptyPage);
        } else if (result.equals(NET_ERROR)) {
            msg = context.getString(R.string.netError0);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Each Users entry must have client, linkman and shopname. A missing key throws
                // and reports jsonError, leaving customerList partly filled rather than null.
                JSONArray jsonArray = jsonObject.getJSONArray("Users");
                customerList = new ArrayList<Customer>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject customerJsonObject = jsonArray.getJSONObject(i);
                    Customer customer = new Customer();
                    customer.setPhone(customerJsonObject.getString("client"));
                    customer.setContact(customerJsonObject.getString("linkman"));
                    customer.setSalonName(customerJsonObject.getString("shopname"));
                    customerList.add(customer);
                }
                // An empty Users array yields an empty list and a prompt asking the user to add a
                // customer.
                if (customerList != null && customerList.size() > 0) {
                    msg = "";
                } else {
                    msg = "你还没有任何客户，请添加客户！";
                }
            } catch (JSONException e) {
                msg = context.getString(R.string.jsonError);
                e.printStackTrace();
            }
        }
        // The callback gets null when result was null, empty or the error marker, or when the
        // Users array itself was missing.
        this.fragment.onGetCustomersFinish(customerList);
        PControler2.makeToast(context, msg, Toast.LENGTH_SHORT);
        super.onPostExecute(result);
    }
}

/*
 * Loads the user's shopping cart in retail (B2C) or B2B mode and delivers it to the cart fragment
 * as a list of CartItem. The constructor decides the mode from the type of the fragment's
 * callbacks. doInBackground picks the endpoint, aim value and login ID for that mode.
 * onPostExecute checks the result status and then the statu flag, maps each mycar entry to a
 * B2CCartItem or B2BCartItem, and resolves relative image paths against the matching host. Retail
 * line totals are computed locally from price times quantity, while B2B totals are taken as sent
 * by the server.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.entity.B2CCartItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.fragment.BaseCallbacksFragment;
import com.velreren.b2.fragment.CartFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取购物车的异步任务
 *
 */
public class GetCartsTask extends
        AsyncTask<Void, Void, String> {

    private CartFragment cartFragment;
    private int mB2Type;

    public GetCartsTask(CartFragment cartFragment) {
        super();
        this.cartFragment = cartFragment;
        this.context_ = cartFragment.getActivity();
        // Callbacks implementing BaseCallbacksFragment.B2CCallbacks select retail mode. Anything
        // else, including null callbacks, is treated as B2B.
        if (cartFragment.getCallbacks() instanceof BaseCallbacksFragment.B2CCallbacks) {
            mB2Type = ConstB2.B2C;
        } else {
            mB2Type = ConstB2.B2B;
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String dReturn;
        String url = "";
        String loginName = "";
        ArrayList<BasicNameValuePair> cartsParams = new ArrayList<BasicNameValuePair>(2);
        switch (mB2Type) {
            case ConstB2.B2C: // B2C
                url = "http://www.retail-mall.example/json/index.aspx";
                // Retail carts are keyed by the staff login name and B2B carts by the user's
                // phone; both values are sent under loginid.
                loginName = ConstB2.b2cStaff.getLoginName();
                // 请求购物车里商品
                cartsParams.add(new BasicNameValuePair("aim", "shopcar"));
                break;
            case ConstB2.B2B: // B2B
                url = Urls.getB2BIndexUrl();
                loginName = ConstB2.b2bUser.getPhone();
                // 请求购物车里商品
                cartsParams.add(new BasicNameValuePair("aim", "getshopcar"));
                break;
        }
        // loginid is added after the switch so both modes share it, and its value goes through the
        // base task's encode helper.
        cartsParams.add(new BasicNameValuePair("loginid", encode(loginName)));
        // http 访问
        try {
            dReturn = HttpTools.toString(url, cartsParams,
                    HttpTools.METHOD_GET);
        } catch (Exception e) {
            // Only the HTTP call is guarded; its failure becomes null, which getResultStatus
            // classifies in onPostExecute.
            dReturn = null;
            e.printStackTrace();
        }
        return dReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        ResultStatus rs = getResultStatus(result);
        ArrayList<CartItem> cartItems = null;
        if (rs.isStatusOK()) {
            try {
                JSONObject cartsObject = new JSONObject(result);
                // A false statu flag skips parsing and leaves cartItems null, so the result is
                // reported as an empty cart rather than as an error.
                if (cartsObject.getBoolean("statu")) {
                    JSONArray cartsArray = cartsObject.getJSONArray("mycar");
                    // Formats totals with two decimals and at least one integer digit, so 13.5
                    // becomes 13.50 and 0 becomes 0.00.
                    DecimalFormat df = new DecimalFormat("#0.00");
                    switch (mB2Type) {
                        case ConstB2.B2C: // B2C
                            cartItems = new ArrayList<CartItem>(cartsArray.length());
                            for (int i = 0; i < cartsArray.length(); i++) {
                                JSONObject cartObject = cartsArray
                                        .getJSONObject(i);
                                B2CCartItem cartItem = new B2CCartItem();
                                cartItem.setId(cartObject.getInt("id"));
                                cartItem.setProductId(cartObject
                                        .getInt("productid"));
                                cartItem.setSupplierLoginName(cartObject
                                        .getString("supplierid"));
                                cartItem.setName(cartObject
                                        .getString("productname"));
                                String price = cartObject.getString("price");
                                cartItem.setPrice(price);
                                String imgUrl = cartObject.getString("pimg");
                                // Any value without "http:" or "https:" is taken as a path and
                                // appended to the retail host.
                                if (imgUrl != null && (imgUrl.contains("http:") || imgUrl.contains("https:"))) { // 可能是完整地址，也可能是相对路径
                                    cartItem.setImgUrl(imgUrl);
                                } else {
                                    cartItem
                                            .setImgUrl(new StringBuilder(
                                                    "http://www.retail-mall.example")
                                                    .append(imgUrl).toString());
                                }
                                cartItem.setColor(cartObject.getString("color"));
                                cartItem.setSize(cartObject.getString("size"));
                                int num = cartObject.getInt("pnum");
                                cartItem.setNum(num);
                                // If the price string is not a number, the exception is swallowed
                                // and the total stays 0, shown as 0.00. For example, price 19.9
                                // with pnum 3 gives about 59.7, shown as 59.70.
                                float totalPrice = 0;
                                try {
                                    totalPrice = Float.valueOf(price) * num;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                cartItem.setTotalPrice(df.format(totalPrice));
                                cartItems.add(cartItem);
                            }
                            break;
                        case ConstB2.B2B: // B2B
                            cartItems = new ArrayList<CartItem>(cartsArray.length());
                            for (int i = 0; i < cartsArray.length(); i++) {
                                JSONObject cartObject = cartsArray.getJSONObject(i);
                                B2BCartItem cartItem = new B2BCartItem();
                                cartItem.setId(cartObject.getInt("id"));
                                cartItem.setProductId(cartObject.getInt("productid"));
                                // When isB2BUBuy is set, supplierid and supplierName are not read,
                                // so those fields are left unset on the item.
                                if (!ConstB2.isB2BUBuy) { // 集团提货没有供应商
                                    cartItem.setSupplierLoginName(cartObject
                                            .getString("supplierid"));
                                    cartItem.setSupplierName(cartObject
                                            .getString("supplierName"));
                                }
                                cartItem.setName(cartObject
                                        .getString("productname"));
                                cartItem.setPrice(cartObject
                                        .getString("price"));
                                // The B2B total is the allprice string as sent, not price times
                                // quantity.
                                cartItem.setTotalPrice(cartObject.getString("allprice"));
                                String imgUrl = cartObject.getString("pimg");
                                if (imgUrl != null && (imgUrl.contains("http:") || imgUrl.contains("https:"))) { // 可能是完整地址，也可能是相对路径
                                    cartItem.setImgUrl(imgUrl);
                                } else {
                                    // Relative paths are appended to Urls.getB2BUrl();
                                    // String.valueOf keeps a null base from throwing here.
                                    cartItem.setImgUrl(new StringBuilder(String.valueOf(Urls.getB2BUrl()))
                                            .append(imgUrl).toString());
                                }
                                cartItem.setColor(cartObject.getString("color"));
                                cartItem.setSize(cartObject.getString("size"));
                                cartItem.setNum(cartObject.getInt("pnum"));
                                // Only an Ispromotion value of exactly 1 marks the item as
                                // promoted.
                                cartItem.setPromotion(cartObject
                                        .getInt("Ispromotion") == 1);
                                cartItems.add(cartItem);
                            }
                            break;
                    }

                }
                // A missing or empty list sets the empty-cart message, but the callback still
                // receives null or the empty list as it is.
                if (cartItems == null || cartItems.size() == 0) {
                    rs.setMsg("购物为空！");
                }
            } catch (JSONException e) {
                rs.setMsg(getString_(R.string.jsonError));
                e.printStackTrace();
            }
        }
        makeToast(rs.getMsg(), Toast.LENGTH_LONG);
        // getCartsFinish receives null after a bad status, a false statu flag, or a JSON failure
        // before the list is created.
        this.cartFragment.getCartsFinish(cartItems);
        super.onPostExecute(result);
    }
}

/*
 * Adds one cart item to either the B2C or the B2B shopping cart. The mall is chosen by which
 * callbacks interface the hosting activity implements. The constructor stores the context in
 * context_, takes callbacks only from the two mall activities and shows the loading indicator.
 * doInBackground builds the request for the matching mall. onPostExecute reads update and all from
 * the reply and toasts the outcome; on success it notifies the callbacks and any task listener.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.CartItem;
import com.velreren.b2.fragment.BaseCallbacksFragment;
import com.velreren.b2.utils.ConstB2;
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
import org.json.JSONObject;

public class AddToCartTask extends AsyncTask<String, Void, String>
{

	private CartItem mCartItem;
	private BaseCallbacksFragment.Callbacks mCallbacks;

	public AddToCartTask(Context context, CartItem cartItem)
	{
		context_ = context;
		mCartItem = cartItem;
		// Any other kind of context leaves mCallbacks null. Then neither branch in doInBackground
		// matches, nothing is sent, and the result is null.
		if (context instanceof B2CBeautyGoodActivity || context instanceof B2BAgentMallActivity)
		{
			mCallbacks = (BaseCallbacksFragment.Callbacks) context;
		}

		// The indicator shown here is closed by dismissLoading in onPostExecute on every path.
		showLoading(context);
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Stays null when the callbacks fit neither mall or when the request throws. onPostExecute
		// then hands null to getResultStatus.
		String addCartsResult = null;
		//b2c添加商品到购物车
		if (mCallbacks instanceof BaseCallbacksFragment.B2CCallbacks)
		{
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(10);
			myParams.add(new BasicNameValuePair("aim", "addshopcar"));
			// B2C identifies the buyer by the staff login name and the supplier by its login name.
			// The product id and quantity go unencoded because they are plain numbers.
			myParams.add(new BasicNameValuePair("loginid", encode(ConstB2.b2cStaff.getLoginName())));
			myParams.add(new BasicNameValuePair("productid", String.valueOf(mCartItem.getId())));
			myParams.add(new BasicNameValuePair("supplierid", encode(mCartItem.getSupplierLoginName())));//供应商
			myParams.add(new BasicNameValuePair("productname", encode(mCartItem.getName())));
			myParams.add(new BasicNameValuePair("price", encode(mCartItem.getPrice())));
			myParams.add(new BasicNameValuePair("pimg", encode(mCartItem.getImgUrl())));
			myParams.add(new BasicNameValuePair("pcolor", encode(mCartItem.getColor())));
			myParams.add(new BasicNameValuePair("psize", encode(mCartItem.getSize())));
			myParams.add(new BasicNameValuePair("pnum", String.valueOf(mCartItem.getNum()))); //购买的数量
			//发送数据
			try
			{
				addCartsResult = HttpTools.toString("http://www.mall.example/json/index.aspx", myParams, HttpTools.METHOD_GET);
			}
			catch (Exception e)
			{
				addCartsResult = null;
				e.printStackTrace();
			}
		}
		//b2b添加商品到购物车
		else if (mCallbacks instanceof BaseCallbacksFragment.B2BCallbacks)
		{
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(8);
			myParams.add(new BasicNameValuePair("aim", "addshopcar"));
			// The buyer's phone is sent under the key phone when ConstB2.isB2BUBuy is set, and
			// under loginid otherwise.
			myParams.add(new BasicNameValuePair(ConstB2.isB2BUBuy ? "phone" : "loginid", encode(ConstB2.b2bUser.getPhone())));
			myParams.add(new BasicNameValuePair("productid", String.valueOf(mCartItem.getId())));
			myParams.add(new BasicNameValuePair("price", encode(mCartItem.getPrice())));
			myParams.add(new BasicNameValuePair("pcolor", encode(mCartItem.getColor())));
			myParams.add(new BasicNameValuePair("psize", encode(mCartItem.getSize())));
			myParams.add(new BasicNameValuePair("pnum", String.valueOf(mCartItem.getNum())));
			// The promotion flag is sent as 1 or 0, and the user type comes from the logged-in B2B
			// user.
			myParams.add(new BasicNameValuePair("Ispromotion", mCartItem.isPromotion() ? "1" : "0"));
			myParams.add(new BasicNameValuePair("usertype", encode(ConstB2.b2bUser.getUserType())));
			//发送数据
			try
			{
				addCartsResult = HttpTools.toString(Urls.getB2BIndexUrl(), myParams, HttpTools.METHOD_GET);
			}
			catch (Exception e)
			{
				addCartsResult = null;
				e.printStackTrace();
			}
		}

		return addCartsResult;
	}

	@Override
	protected void onPostExecute(String addCartsResult)
	{
		int update = 0, cartNum = 0;
		ResultStatus rs = PControler2.getResultStatus(context_, addCartsResult);
		if (rs.isStatusOK())
		{
			JSONObject object;
			try
			{
				object = new JSONObject(addCartsResult);
				
				// getInt throws when a key is missing or not numeric. Because update is read
				// first, a reply that lacks only all keeps its update code, while the toast shows
				// the JSON error.
				update = object.getInt("update");
				cartNum = object.getInt("all");
				// Example: {"update":1,"all":5} reports success, and 5 later reaches
				// onCartNumChange. -1 means out of stock and 0 means the add failed. Any other
				// value, even -2, gets the success message.
				switch (update)
				{
					case -1:	//商品库存为0
						rs.setMsg(context_.getString(R.string.out_of_stocks));
						break;
					case 0://商品加入失败
					rs.setMsg(getString_(R.string.addFail));
					break;
				default: //添加成功
					rs.setMsg(getString_(R.string.addSuccess));
					break;
				}
			}
			catch (Exception e)
			{
				rs.setMsg(getString_(R.string.jsonError));
			}
		}

		dismissLoading();
		PControler2.makeToast(context_, rs.getMsg(), Toast.LENGTH_LONG);
		
		
		// Callbacks fire only for a positive update. A -1, 0, negative or unparsed reply never
		// changes the cart count shown elsewhere.
		if (update > 0)
		{
			if (mCallbacks != null)
			{
				mCallbacks.onCartNumChange(cartNum);
				// Only B2C callbacks also get onAddToCart after the count change.
				if (mCallbacks instanceof BaseCallbacksFragment.B2CCallbacks)
					((BaseCallbacksFragment.B2CCallbacks) mCallbacks).onAddToCart();
			}
			
			// onTaskListener is an inherited field. When it is set, it receives the raw update
			// code, for example 1.
			if(onTaskListener == null ? false : true){
				onTaskListener.onPostReturn(update);
			}
		}

		super.onPostExecute(addCartsResult);
	}

}

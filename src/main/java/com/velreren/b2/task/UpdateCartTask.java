/*
 * Changes the quantity of one cart item on the server on a background thread and reports the
 * outcome on the UI thread. The constructor stores the item id, the previous count and the
 * requested number, and shows the loading indicator at once. doInBackground chooses the request by
 * the activity type of the context. onPostExecute reads the reply, notifies the cart listener on
 * success, and on failure offers a retry dialog that starts a new task with the same arguments.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velreren.b2.adapter.CartItemAdapter;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCartTask extends AsyncTask<String, Void, String>{
	private int mId;
	private int mOriginalNum;
	private int mNum;
	private CartItemAdapter.OnCartItemNumClickListener mOnNumClickListener;

	public UpdateCartTask(Context context, CartItemAdapter.OnCartItemNumClickListener onNumClickListener, int id, int originalNum, int num){
		context_ = context;
		mOnNumClickListener = onNumClickListener;
		mId = id;
		mOriginalNum = originalNum;
		mNum = num;
		showLoading();
	}
	@Override
	protected String doInBackground(String... params) {
		// Stays null when the context is neither of the two activities, so no request is sent and
		// onPostExecute receives null.
		String result = null;
		if(context_ instanceof B2CBeautyGoodActivity){
			ArrayList<BasicNameValuePair> updateCartParams = new ArrayList<BasicNameValuePair>(4);
			updateCartParams.add(new BasicNameValuePair("aim", "updategoogs"));
			// The beauty-goods request sends mNum as given, under the key "type".
			updateCartParams.add(new BasicNameValuePair("type", String.valueOf(mNum)));
			updateCartParams.add(new BasicNameValuePair("id", String.valueOf(mId)));
			updateCartParams.add(new BasicNameValuePair("loginid", encode(ConstB2.b2cStaff.getLoginName())));
			try {
				result = HttpTools.toString("http://www.mall.example/json/index.aspx", updateCartParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
		}else if(context_ instanceof B2BAgentMallActivity){
			ArrayList<BasicNameValuePair> updateCartParams = new ArrayList<BasicNameValuePair>(4);
			updateCartParams.add(new BasicNameValuePair("aim", "updateshopcar"));
			// The agent-mall request sends the resulting total instead, e.g. original 3 and num 1
			// give pnum 4.
			updateCartParams.add(new BasicNameValuePair("pnum", String.valueOf(mOriginalNum + mNum)));
			updateCartParams.add(new BasicNameValuePair("id", String.valueOf(mId)));
			// Only the key name follows the uBuy flag; the value is always the B2B user's phone.
			updateCartParams.add(new BasicNameValuePair(
					(ConstB2.isB2BUBuy ? "loginPhone" : "loginid"), encode(ConstB2.b2bUser.getPhone())));
			try {
				result = HttpTools.toString(Urls.getB2BIndexUrl(), updateCartParams, HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(final String updateCartResult) {
		ResultStatus rs = getResultStatus(updateCartResult);
		if(rs.isStatusOK()){
			try{
				JSONObject object = new JSONObject(updateCartResult);
				int update = object.getInt("update");
				// "all" is read before the switch, so a reply missing it ends in the JSON error
				// message even when "update" is -1 or 0.
				int cartNum = object.getInt("all");
				switch(update){
				case -1:
					rs.setMsg(getString_(R.string.out_of_stocks));
					break;
				case 0:
					rs.setMsg(getString_(R.string.updateCartFail));
					break;
				default:
					// Any "update" value other than -1 or 0 counts as success; the listener gets
					// the old count, the requested number and the server's cart total.
					mOnNumClickListener.onUpdate(mOriginalNum, mNum, cartNum);
					// An empty message keeps the retry alert below from appearing.
					rs.setMsg("");
					break;
				}
			}catch(JSONException e){
				rs.setMsg(getString_(R.string.jsonError));
			}
		}
		dismissLoading();
		// A non-empty message marks a failure, whether it was set here or by getResultStatus.
		if(PControler2.isNotEmpty(rs.getMsg())){
			AlertUtils.showAlert(context_, 
				rs.getMsg(),
				  R.string.updateCartFail,
				  R.string.retry, 
				  new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog,
						  int which) {
					  // The retry builds a fresh task with identical arguments, whose constructor
					  // shows the loading indicator again.
					  new UpdateCartTask(context_, mOnNumClickListener, mId, mOriginalNum, mNum)
					  	.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
				  }}, R.string.cancel, null);
		}
		// The same message is also toasted, so a failure shows both the alert and the toast.
		PControler2.makeToast(context_, rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(updateCartResult);
	}
}

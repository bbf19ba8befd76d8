/*
 * Submits a B2B refund request for an order line and reports the outcome. execute takes four
 * strings in order: opmapid, supplier phone, quantity and remark. doInBackground returns the
 * server reply paired with the quantity, so onPostExecute can pass the number to the save
 * listener. On success the listener refreshes and the reason dialog closes; the loading indicator
 * opened in the constructor is always dismissed.
 */
package com.velreren.b2.task;

import android.widget.Toast;

import com.velreren.b2.fragment.ApplyRefundDialogFragment;
import com.velreren.b2.fragment.UniversalDialogFragment;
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

/**
 * @ClassName: ApplyRefundTask
 * @Description: B2B商城申请退款
 */
public class ApplyRefundTask extends AsyncTask<String, Void, String[]> {
	
	private ApplyRefundDialogFragment applyRefundDialogFragment;
	private UniversalDialogFragment.OnSaveListener onSaveListener;

	public ApplyRefundTask(ApplyRefundDialogFragment applyRefundDialogFragment,final UniversalDialogFragment.OnSaveListener onSaveListener) {
		this.applyRefundDialogFragment = applyRefundDialogFragment;
		this.onSaveListener = onSaveListener;
		// The fragment must be attached here, since its activity becomes the context for the
		// loading indicator, strings and toast.
		context_ = applyRefundDialogFragment.getActivity();
		showLoading(context_, R.string.applyRefunding);
	}

	@Override
	protected String[] doInBackground(String... params) {
		String result = null;
		// The request is sent only from the B2B mall activity. Any other context leaves result
		// null, which onPostExecute hands to getResultStatus.
		if (!(context_ instanceof B2CBeautyGoodActivity) && context_ instanceof B2BAgentMallActivity) {
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(
					6);
			myParams.add(new BasicNameValuePair("aim", "salsreturn"));
			myParams.add(new BasicNameValuePair("opmapid", params[0]));
			myParams.add(new BasicNameValuePair("supplierPhone", 
					encode(params[1])));
			// The quantity and opmapid go unencoded; the supplier phone and remark are
			// URL-encoded.
			myParams.add(new BasicNameValuePair("number", params[2]));
			myParams.add(new BasicNameValuePair("remark", 
					encode(params[3])));
			myParams.add(new BasicNameValuePair("loginPhone", 
					encode(ConstB2.b2bUser.getPhone())));
			try {
				result = HttpTools.toString(Urls.getB2BIndexUrl(), myParams,
						HttpTools.METHOD_GET);
			} catch (Exception e) {
				result = PControler2.NET_ERROR;
				e.printStackTrace();
			}
		}
		// params[2] is read even when no request is made, so execute must always receive at least
		// three arguments.
		return new String[] { result, params[2] };
	}

	@Override
	protected void onPostExecute(String[] results) {
		String result = results[0];
		// The quantity string must parse as an integer, for example "3" gives 3, and that value is
		// passed to onSave.
		int num = Integer.valueOf(results[1]);
		ResultStatus rs = PControler2.getResultStatus(context_, result);
		if (rs.isStatusOK()) {
			try {
				JSONObject json = new JSONObject(result);
				boolean statu = json.getBoolean("statu");
				if (statu) {
					// 提交申请成功
					rs.setMsg(context_.getString(R.string.submitSuccess));
					if (onSaveListener != null) {
						// 刷新销货单
						onSaveListener.onSave(null, num);
					}
					if (applyRefundDialogFragment != null) {
						//关闭填写原因对话框  
						applyRefundDialogFragment.dismiss();
					}
				} else {
					// 提交申请失败，或已经提交过申请
					rs.setMsg(context_.getString(R.string.submitFailOrHaveSubmit)); //申请退款失败或已经提交过申请了
				}
			} catch (Exception e) {
				// A malformed reply or a missing statu key replaces the message with the JSON
				// error text.
				rs.setMsg(context_.getString(R.string.jsonError));
			}
		}
		dismissLoading();
		PControler2.makeToast(context_, rs.getMsg(), Toast.LENGTH_SHORT);
		super.onPostExecute(results);
	}

}

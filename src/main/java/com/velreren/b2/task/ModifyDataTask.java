/*
 * Sends one account change for the B2B user: a new email, a new password, or a password reset by
 * phone number. The constructor keeps the old and new values and shows loading. execute is given
 * one of the type constants, which doInBackground stores in mModifyType and uses to build the POST
 * body. onPostExecute reads a boolean status from the reply and, by the same type, updates
 * ConstB2.b2bUser, picks the message, notifies onTaskListener and dismisses the fragment if it is
 * a dialog.
 */
package com.velreren.b2.task;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**修改资料的任务
 * 用在修改邮箱、修改密码、找回密码
 *
 */
public class ModifyDataTask extends AsyncTask<Integer, Void, String> {

	/**表示修改Email
	 */
	public static final int MODIFY_EMAIL = 0;
	/**表示修改B2B密码
	 */
	public static final int MODIFY_B2B_PASSWORD = 1;
	/**表示修改密码
	 */
	public static final int MODIFY_PASSWORD = 2;
	/**表示找回密码
	 */
	public static final int GET_PASSWORD = 3;

	private Fragment mFragment;
	private int mModifyType;

	/**
	 * The meaning of these two depends on the type: old and new email, old and new password, or
	 * the phone number and the new password for a reset.
	 */
	private String oldData;
	private String newData;

	public ModifyDataTask(Fragment current, String oldData, String newData) {
		mFragment = current;
		context_ = current.getActivity();
		this.oldData = oldData;
		this.newData = newData;

		showLoading();
	}

	@Override
	protected String doInBackground(Integer... params) {
		ArrayList<BasicNameValuePair> myParams = null;
		// The chosen type is copied into mModifyType because onPostExecute receives only the reply
		// string and needs the type to choose its message.
		switch (params[0]) {
		case MODIFY_EMAIL:
			mModifyType = MODIFY_EMAIL;
			myParams = new ArrayList<BasicNameValuePair>(4);
			myParams.add(new BasicNameValuePair("aim", "UpdateEmail"));
			myParams.add(new BasicNameValuePair("id", String.valueOf(ConstB2.b2bUser
					.getId())));
			myParams.add(new BasicNameValuePair("Oldemail", encode(oldData)));
			myParams.add(new BasicNameValuePair("Newemail", encode(newData)));
			break;
		case MODIFY_B2B_PASSWORD:
			mModifyType = MODIFY_B2B_PASSWORD;
			myParams = new ArrayList<BasicNameValuePair>(4);
			myParams.add(new BasicNameValuePair("aim", "UpdatePassword"));
			myParams.add(new BasicNameValuePair("id", String.valueOf(ConstB2.b2bUser
					.getId())));
			myParams.add(new BasicNameValuePair("Oldpassword", encode(oldData)));
			myParams.add(new BasicNameValuePair("Newpassword", encode(newData)));
			break;
		case GET_PASSWORD:
			mModifyType = GET_PASSWORD;
			myParams = new ArrayList<BasicNameValuePair>(3);
			myParams.add(new BasicNameValuePair("aim", "FindPassword"));
			myParams.add(new BasicNameValuePair("userphone", encode(oldData)));
			myParams.add(new BasicNameValuePair("password", encode(newData)));
			break;
		}
		String result;
		try {
			result = HttpTools.toString(Urls.getB2BIndexUrl(),
					myParams, HttpTools.METHOD_POST);
		} catch (Exception e) {
			result = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// 返回的状态字段可能是statu或status
				boolean status = false;
				try {
					status = jsonObj.getBoolean("statu");
				} catch (Exception e) {
					try {
						status = jsonObj.getBoolean("status");
					} catch (Exception e1) {
					}
				}
				if (status) {
					switch (mModifyType) {
					case MODIFY_EMAIL:
						// The cached user is updated only after the server confirms, so a failed
						// change leaves the local copy as it was.
						ConstB2.b2bUser.setEmail(newData);
						rs.setMsg(getString_(R.string.modifyEmail)
								+ getString_(R.string.success));
						break;
					case MODIFY_B2B_PASSWORD:
						ConstB2.b2bUser.setPassword(newData);
						rs.setMsg(getString_(R.string.modifyPassword)
								+ getString_(R.string.success));
						break;
					case GET_PASSWORD:
						// For a reset, the server's describe text is shown on both success and
						// failure. If that key is missing, the JSONException sets the JSON error
						// message instead.
						rs.setMsg(jsonObj.getString("describe"));
						break;
					}
					// onTaskListener is inherited and may be unset; it is called only on success,
					// before the dialog is closed.
					if (onTaskListener != null) {
						onTaskListener.onPostReturn();
					}
					if (mFragment instanceof DialogFragment) {
						((DialogFragment) mFragment).dismiss();
					}
				} else {
					switch (mModifyType) {
					case MODIFY_EMAIL:
						rs.setMsg(getString_(R.string.modifyEmail)
								+ getString_(R.string.fail));
						break;
					case MODIFY_B2B_PASSWORD:
						rs.setMsg(getString_(R.string.modifyPassword)
								+ getString_(R.string.fail));
						break;
					case GET_PASSWORD:
						rs.setMsg(jsonObj.getString("describe"));
						break;
					}
				}

			} catch (JSONException e) {
				rs.setMsg(context_.getString(R.string.jsonError));
				e.printStackTrace();
			}
		}

		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}

}

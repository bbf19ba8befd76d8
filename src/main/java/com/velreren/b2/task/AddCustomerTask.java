/*
 * Registers a salon customer for the logged-in B2B user. The constructor captures the dialog
 * fragment, its activity and the customer. doInBackground sends the customer's fields as one GET
 * request. onPostExecute turns the server reply into a toast: when statu is true, the customer is
 * handed back to the fragment; otherwise the toast reports that the phone already exists.
 */
package com.velreren.b2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.b2.entity.Customer;
import com.velreren.b2.fragment.CustomerDialogFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加沙龙客户的异步任务
 *
 */
public class AddCustomerTask extends AsyncTask<String, Void, String>
{

	private CustomerDialogFragment mCustomerDialogFragment;
	private ProgressDialog mLoadingDialog = null;
	private Context context;
	private Customer customer;
	
	public AddCustomerTask(CustomerDialogFragment customerDialogFragment, Customer customer) {
		mCustomerDialogFragment = customerDialogFragment;
		this.customer = customer;
		// The activity is stored both in this class's field and in the inherited context_ field.
		// The fragment must already be attached when the task is built, because getActivity
		// supplies the context used by every later step.
		context_ = context = customerDialogFragment.getActivity(); 
		//加载数据对话框
		mLoadingDialog = new LoadingProgressDialog(context);
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		
		String result;
		// Twelve parameters go into a list presized for ten, and the ArrayList grows as needed.
		// Every user-entered value is URL-encoded before it goes into the query.
		ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(10);
		myParams.add(new BasicNameValuePair("aim", "loginclient"));
		// The login phone comes from the global ConstB2.b2bUser, so a B2B user must be logged in
		// before this task runs.
		myParams.add(new BasicNameValuePair("longinphone", URLEncoder.encode(ConstB2.b2bUser.getPhone())));
		myParams.add(new BasicNameValuePair("shopname", URLEncoder.encode(customer.getSalonName())));
		myParams.add(new BasicNameValuePair("linkman", URLEncoder.encode(customer.getContact())));
		myParams.add(new BasicNameValuePair("mobile", URLEncoder.encode(customer.getPhone())));
		myParams.add(new BasicNameValuePair("email", URLEncoder.encode(customer.getEmail())));
		myParams.add(new BasicNameValuePair("province", URLEncoder.encode(customer.getProvince())));
		myParams.add(new BasicNameValuePair("city", URLEncoder.encode(customer.getCity())));
		// The county is sent under the key area and the street under address.
		myParams.add(new BasicNameValuePair("area", URLEncoder.encode(customer.getCounty())));
		myParams.add(new BasicNameValuePair("address", URLEncoder.encode(customer.getStreet())));
		myParams.add(new BasicNameValuePair("postcode", URLEncoder.encode(customer.getPostalCode())));
		myParams.add(new BasicNameValuePair("telephone", URLEncoder.encode(customer.getLineTel())));
		
		try
		{
			result = HttpTools.toString("http://b2b.mall.example:828/json/index.aspx", myParams, HttpTools.METHOD_GET);
		}
		catch (Exception e)
		{
			// Any exception becomes the NET_ERROR marker, which onPostExecute hands to
			// getResultStatus instead of parsing it as JSON.
			result = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		mLoadingDialog.dismiss();
		//获取返回对象
		ResultStatus rs = PControler2.getResultStatus(context, result);
		// Only a status-OK reply is parsed; any other reply keeps the message that getResultStatus
		// prepared.
		if (rs.isStatusOK())
		{
			try {//{"statu":"false"} 已注册   {"statu":"true"} 注册成功
				JSONObject json = new JSONObject(result);
				String addSalonCustomer = context.getString(R.string.addSalonCustomer);
				// org.json's getBoolean also accepts the strings "true" and "false", so
				// {"statu":"true"} counts as success.
				if (json.getBoolean("statu")) {
					rs.setMsg(addSalonCustomer + getString_(R.string.success));
					if (mCustomerDialogFragment != null) {
						// On success the new customer goes back to the same dialog fragment that
						// started the task.
						mCustomerDialogFragment.onPromoterSelectCustomer(customer);
					}
				} else {
					rs.setMsg(addSalonCustomer + getString_(R.string.fail) + "," + context.getString(R.string.phoneIsExist));	//手机已存在
				}
				
			} catch (Exception e) { 
				// A malformed reply or a missing statu key replaces the message with the JSON
				// error text.
				rs.setMsg(context.getString(R.string.jsonError));
			}
		}
		PControler2.makeToast(context, rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}
    
    
    
}

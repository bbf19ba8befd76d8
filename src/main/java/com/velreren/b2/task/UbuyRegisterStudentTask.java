/*
 * Registers a student account by POSTing the student's details and university to the school server
 * with aim=register. The constructor also takes the university from the student and shows the
 * registering indicator. onPostExecute maps the reply's status code to a message: 1 is success, -1
 * means the phone already exists and 0 is an unknown error. Only on success is the listener from
 * the AsyncTask base notified, and the resulting message is always toasted.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.Student;
import com.velreren.b2.entity.University;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UbuyRegisterStudentTask extends AsyncTask<Void, Void, String> {
	Student student;
	University university;
	
	public UbuyRegisterStudentTask(Context context, Student student) {
		this.context_ = context;
		this.student = student;
		this.university = student.getUniversity();
		this.showLoading(R.string.registering);
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String result;
		try {
			ArrayList<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>(8);
			myParams.add(new BasicNameValuePair("aim", "register"));
			myParams.add(new BasicNameValuePair("phone", encode(student.getPhone())));
			// The password is sent as the encodeMD5 value of the student's password.
			myParams.add(new BasicNameValuePair("password", encodeMD5(student.getPassword())));
			myParams.add(new BasicNameValuePair("names", encode(student.getName())));
			myParams.add(new BasicNameValuePair("gender", encode(student.getGender())));
			myParams.add(new BasicNameValuePair("schoolid", encode(university.getId())));
			myParams.add(new BasicNameValuePair("email", encode(student.getEmail())));
			// The address is built with hyphens, so province P, city C, county X and university U
			// give "P-C-X-U".
			String address = university.getProvince() + "-" + university.getCity() + "-" + university.getCounty() + "-" + university.getName();
			myParams.add(new BasicNameValuePair("address", encode(address)));
			result = HttpTools.toString("http://school.mall.example/json/index.aspx", myParams, HttpTools.METHOD_POST);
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
				JSONObject jsonObject = new JSONObject(result);
				switch (jsonObject.getInt("status")) {
					case 1:
						rs.setMsg(getString_(R.string.registerSuceess));
						// onTaskListener is optional and is called only for status 1.
						if (onTaskListener != null) {
							onTaskListener.onPostReturn();
						}
						break;
					case -1:
						rs.setMsg(getString_(R.string.phoneIsExist));
						break;
					case 0:
						rs.setMsg(getString_(R.string.unknowError));
						break;
					// Other status codes keep the message that getResultStatus put in rs.
					default:
						break;
				}
			} catch (JSONException e) {
				rs.setMsg(getString_(R.string.jsonError));
				e.printStackTrace();
			}
		}
		
		dismissLoading();
		makeToast(rs.getMsg(), Toast.LENGTH_LONG);
		super.onPostExecute(result);
	}

}

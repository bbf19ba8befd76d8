/*
 * Loads the universities of a city in the background and fills a spinner adapter with them.
 * onPreExecute shows the loading indicator and empties the adapter. doInBackground sends the
 * shortened city name in a GET request and returns the raw reply, or NET_ERROR if the request
 * throws. onPostExecute checks the status, parses the list and refills the adapter. The loading
 * indicator is closed and a toast with the status message is shown whatever the outcome.
 */
package com.velreren.b2.task;

import android.content.Context;
import android.widget.Toast;

import com.velreren.b2.entity.University;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.widgets.SpinnerArrayAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

public class GetUniversityTask extends AsyncTask<String, Void, String> {

	SpinnerArrayAdapter<University> universityAdapter;

	public GetUniversityTask(Context context,
			SpinnerArrayAdapter<University> universityAdapter) {
		context_ = context;
		this.universityAdapter = universityAdapter;
	}

	@Override
	protected void onPreExecute() {
		showLoading();
		// Clearing here means the spinner stays empty when the request or its status check fails,
		// instead of keeping entries from an earlier search.
		universityAdapter.clear();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String result;
		try {
			// 只取城市名的前两个字查询
			if (params[0].length() > 2) {
				params[0] = params[0].substring(0, 2);
			}
			result = HttpTools.toString(
					"http://campus.mall.example/json/index.aspx?aim=getSchoolName&cityName="
							+ URLEncoder.encode(params[0]), null,
					HttpTools.METHOD_GET);
		} catch (Exception e) {
			result = NET_ERROR;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		ResultStatus rs = getResultStatus(result);
		if (rs.isStatusOK()) {
			try {
				ArrayList<University> universities = ResourceMaker.parseUniversity(result);
				// An empty result gets one placeholder entry with id 0 and the hint text, so the
				// spinner shows a message instead of nothing.
				if (universities != null && universities.size() == 0) {
					University hintUniversity = new University();
					hintUniversity.setId(0);
					hintUniversity.setName(getString_(R.string.noRegionUniversityForTheTime));
					universities.add(hintUniversity);
				}
				universityAdapter.clear();
				universityAdapter.addAll(universities);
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

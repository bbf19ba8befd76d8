/*
 * Requests verification codes for a phone number or an email address from a server, keeps the code
 * the server returns, and runs a 60-second countdown that keeps the request button disabled. A
 * subclass or same-package class calls setupPhoneCheckCode or setupEmailCheckCode with its
 * inflated layout and input field, gets back the code field, and later compares what the user
 * typed with getPhoneCheckCode or getEmailCheckCode. A click validates the input, sends the
 * request on a background task, and parses the reply in onPostExecute. On success a Timer thread
 * ticks once a second and posts messages to a main-thread handler, which updates the button and
 * re-enables it at zero. onDetach stops both timers and drops queued ticks.
 */
package com.velreren.b2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeFragment extends Fragment {
	/**
	 * These are the Message.what values that let the single handler tell the phone countdown from
	 * the email countdown.
	 */
	private static final int PHONE = 0;
	private static final int EMAIL = 1;
	/**
	 * Seconds left in each countdown; only the Timer thread decrements them, and the value reaches
	 * the main thread as a copy in Message.arg1.
	 */
	private int phoneCheckCodeCountTime;
	private int emailCheckCodeCountTime;
	/**
	 * Captured from the input field at click time, so the getters return the address the code was
	 * requested for, not whatever the field holds now.
	 */
	private String phoneNum;
	private String emailNum;
	/**
	 * Codes returned by the server, reset to an empty string on every new request so an earlier
	 * code stops matching once another is asked for.
	 */
	private String phoneCheckCode;
	private String emailCheckCode;
	private Button btnGetPhoneCheckCode;
	private Button btnGetEmailCheckCode;
	/**
	 * A new Timer is made for each successful request and only the latest one is held here.
	 */
	private Timer phoneTimer;
	private Timer emailTimer;

	
	public String getPhoneNum() {
		return phoneNum;
	}
	
	public void setPhoneNum(String phoneNum){
		this.phoneNum=phoneNum;
	}
	
	public String getEmailNum() {
		return emailNum;
	}
	
	public String getPhoneCheckCode() {
		return phoneCheckCode;
	}
	
	public String getEmailCheckCode(){
		return emailCheckCode;
	}
	
	/**
	 * The disabled branch only shrinks and greys the text and keeps the current label, so the
	 * countdown text written by the handler stays visible; the enabled branch restores the plain
	 * label.
	 */
	private void setBtnPhoneClickable(boolean isClickable){
		if(isClickable){
			btnGetPhoneCheckCode.setClickable(isClickable);
			btnGetPhoneCheckCode.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			btnGetPhoneCheckCode.setTextColor(Color.WHITE);
			btnGetPhoneCheckCode.setText(R.string.getPhoneCheckCode);
		}else{
			btnGetPhoneCheckCode.setClickable(isClickable);
			btnGetPhoneCheckCode.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
			btnGetPhoneCheckCode.setTextColor(Color.GRAY);
		}
	}
	
	private void setBtnEmailClickable(boolean isClickable){
		if(isClickable){
			btnGetEmailCheckCode.setClickable(isClickable);
			btnGetEmailCheckCode.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			btnGetEmailCheckCode.setTextColor(Color.WHITE);
			btnGetEmailCheckCode.setText(R.string.getEmailCheckCode);
		}else{
			btnGetEmailCheckCode.setClickable(isClickable);
			btnGetEmailCheckCode.setTextAppearance(getActivity(),
					android.R.style.TextAppearance_Small);
			btnGetEmailCheckCode.setTextColor(Color.GRAY);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Const.DEVELOPER_MODE) {// 测试，方便跳过验证码步骤
			phoneCheckCode = "0000";
		}
	}
	
	
	/**
	 * Must be called after the layout is inflated; the phone field is read only when the button is
	 * clicked, and the returned code field is where the user types the code.
	 */
	protected EditText setupPhoneCheckCode(View layout, final EditText etPhoneNum) {
		//---------发送验证码功能---------------
		btnGetPhoneCheckCode = (Button) layout
				.findViewById(R.id.btnGetPhoneCheckCode);
		final EditText etPhoneCheckCode = (EditText) layout
				.findViewById(R.id.etPhoneCheckCode);

		if (Const.DEVELOPER_MODE) {// 测试，方便跳过验证码步骤
			etPhoneCheckCode.setText("0000");
		}
		btnGetPhoneCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled first to block repeat taps while validating and while the
				// request runs; every failure path below re-enables it.
				setBtnPhoneClickable(false);
				phoneCheckCode = "";
				phoneNum = etPhoneNum.getText().toString();
				if (PControler2.isEmpty(phoneNum)) {
					setBtnPhoneClickable(true);
					PControler2.makeToast(getActivity(),
							R.string.phoneNumIsEmpty, Toast.LENGTH_LONG);
				} else if (phoneNum.length() != 11) {
					setBtnPhoneClickable(true);
					PControler2.makeToast(getActivity(),
							R.string.dontEnough11, Toast.LENGTH_LONG);
				} else {
					// If the request throws, doInBackground returns null, which onPostExecute
					// handles like an empty reply with the network error toast.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							String result = null;
							try {
								result = HttpTools.toString("http://mall.example/JSON/sendmassege.aspx?number="
										+ encode(phoneNum), null, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}

						protected void onPostExecute(String result) {
							// The reply can arrive after the fragment has left its activity; with
							// no activity all UI work is skipped and the button is left as it was.
							if (getActivity() == null) {
								return;
							}
							if (!PControler2.isEmpty(result)) {
								try {
									// The reply must hold an "infor" object with a boolean
									// "succesed" and a string "code"; a missing key throws
									// JSONException and ends in the JSON error toast.
									JSONObject codeJson = new JSONObject(result)
											.getJSONObject("infor");
									if (codeJson.getBoolean("succesed")) {
										CheckCodeFragment.this.phoneCheckCode = codeJson
												.getString("code");
										PControler2.makeToast(getActivity(),
												R.string.sendCheckCodeSuccess,
												Toast.LENGTH_LONG);
										// The first tick comes after one second and sends 59, and
										// so on until a tick sends 0 after 60 seconds, which makes
										// the handler re-enable the button; the guard keeps the
										// count from going below 0.
										phoneCheckCodeCountTime = 60;
										final TimerTask countdownTask = new TimerTask() {
											@Override
											public void run() {
												if (phoneCheckCodeCountTime > 0) {
													phoneCheckCodeCountTime--;
												}
												// TimerTask runs on the Timer's own thread, so
												// button changes are handed to the main-thread
												// handler rather than made here.
												Message message = new Message();
												message.what = PHONE;
												message.arg1 = phoneCheckCodeCountTime;
												handler.sendMessage(message);
											}
										};
										phoneTimer = new Timer();
										phoneTimer.schedule(countdownTask, 1000, 1000);
									} else {
										setBtnPhoneClickable(true);
										PControler2.makeToast(getActivity(),
												R.string.unknowError,
												Toast.LENGTH_LONG);
									}
								} catch (JSONException e) {
									setBtnPhoneClickable(true);
									PControler2.makeToast(getActivity(),
											R.string.jsonError,
											Toast.LENGTH_LONG);
									e.printStackTrace();
								}
							} else {
								setBtnPhoneClickable(true);
								PControler2.makeToast(getActivity(),
										R.string.netErrorCheckAndTry,
										Toast.LENGTH_LONG);
							}
							super.onPostExecute(result);
						}
					}.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR,
							new Void[] {});
				}
			}
		});
		return etPhoneCheckCode;
	}
	
	/**
	 * Works like the phone setup, but the address must pass isEmail, and a loading message is
	 * shown during the request.
	 */
	protected EditText setupEmailCheckCode(View layout, final EditText etEmailNum){
		//---------发送验证码功能---------------
		btnGetEmailCheckCode = (Button) layout
				.findViewById(R.id.btnGetEmailCheckCode);
		final EditText etEmailCheckCode = (EditText) layout
				.findViewById(R.id.etEmailCheckCode);

		btnGetEmailCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBtnEmailClickable(false);
				emailCheckCode = "";
				emailNum = etEmailNum.getText().toString();
				if (PControler2.isEmpty(emailNum)||!PControler2.isEmail(emailNum)) {
					setBtnEmailClickable(true);
					PControler2.makeToast(getActivity(),
							R.string.emailNumIsEmptyOrUnmatch, Toast.LENGTH_LONG);
				} else {
					new AsyncTask<Void, Void, String>() {
						protected void onPreExecute() {
							context_=getActivity();
							showLoading(R.string.sendingEmailCheckCode_pleaseWait);
							super.onPreExecute();
						}
						
						@Override
						protected String doInBackground(Void... params) {
							String result = null;
							try {
								result = HttpTools.toString("http://mall.example/JSON/userlogin_and_regester.aspx?action=email&em="
										+ encode(emailNum), null, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}

						protected void onPostExecute(String result) {
							// dismissLoading runs before the detached check, so it is called on
							// every outcome.
							dismissLoading();
							if (getActivity() == null) {
								return;
							}
							if (!PControler2.isEmpty(result)) {
								try {
									JSONObject codeJson = new JSONObject(result)
											.getJSONObject("infor");
									if (codeJson.getBoolean("succesed")) {
										CheckCodeFragment.this.emailCheckCode = 
												codeJson.getString("code");
										PControler2.makeToast(getActivity(),
												R.string.sendCheckCodeSuccess,
												Toast.LENGTH_LONG);
										emailCheckCodeCountTime = 60;
										final TimerTask countdownTask = new TimerTask() {
											@Override
											public void run() {
												if (emailCheckCodeCountTime > 0) {
													emailCheckCodeCountTime--;
												}
												Message message = new Message();
												message.what = EMAIL;
												message.arg1 = emailCheckCodeCountTime;
												handler.sendMessage(message);
											}
										};
										emailTimer = new Timer();
										emailTimer.schedule(countdownTask, 1000, 1000);
										String title = PControler2
												.getString("验证邮箱邮件发送成功");
										String web_url=emailNum.substring(emailNum.lastIndexOf("@")+1);
										if(web_url.contains("qq.com")||web_url.contains("163.com")||web_url.contains("126.com")){
											web_url="email."+web_url;
										}
										String msg = PControler2.getString("邮件已发送至您的邮箱"
												+ emailNum+"，请您立即登录该邮箱并查看验证码。"
												+ "点击访问 http://"+web_url);
										// Linkify.WEB_URLS marks the web address in the message so
										// it can be tapped.
										showMsgInfoAlert(getActivity(), title, msg,Linkify.WEB_URLS);
									} else {
										setBtnEmailClickable(true);
										PControler2.makeToast(getActivity(),
												R.string.unknowError,
												Toast.LENGTH_LONG);
									}
								} catch (JSONException e) {
									setBtnEmailClickable(true);
									PControler2.makeToast(getActivity(),
											R.string.jsonError,
											Toast.LENGTH_LONG);
									e.printStackTrace();
								}
							} else {
								setBtnEmailClickable(true);
								PControler2.makeToast(getActivity(),
										R.string.netErrorCheckAndTry,
										Toast.LENGTH_LONG);
							}
							super.onPostExecute(result);
						}
					}.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR,
							new Void[] {});
				}
			}
		});
		return etEmailCheckCode;
	}
	
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that builds it. A
	 * positive count shows the seconds before the label and disables the button once. Zero
	 * re-enables it and stops the timer. The isClickable check keeps the style from being
	 * reapplied on every tick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case PHONE:
				if (msg.arg1 > 0) {
					btnGetPhoneCheckCode.setText(msg.arg1 + " "
							+ getString(R.string.getPhoneCheckCode));
					if (btnGetPhoneCheckCode.isClickable()) {
						setBtnPhoneClickable(false);
					}
				} else {
					setBtnPhoneClickable(true);
					phoneTimer.cancel();
					phoneTimer.purge();
				}
				break;
			case EMAIL:
				if (msg.arg1 > 0) {
					btnGetEmailCheckCode.setText(msg.arg1 + " "
							+ getString(R.string.getEmailCheckCode));
					if (btnGetEmailCheckCode.isClickable()) {
						setBtnEmailClickable(false);
					}
				} else {
					setBtnEmailClickable(true);
					emailTimer.cancel();
					emailTimer.purge();
				}
				break;
			}
		}
	};

	/**
	 * The message goes into a scrolling layout so long text fits; LinkMovementMethod makes the
	 * marked links respond to taps.
	 */
	private void showMsgInfoAlert(Context context, String title, String msg, int linkify) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ScrollView svLayout = (ScrollView) ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_msginfo, null);
        TextView tvDesc = ((TextView) svLayout.findViewById(R.id.tvDesc));
        tvDesc.setText(msg);
		tvDesc.setAutoLinkMask(linkify);
		tvDesc.setMovementMethod(LinkMovementMethod.getInstance());

		builder.setView(svLayout);
		builder.setTitle(title);
		builder.setNegativeButton(R.string.close, null);
		AlertDialog alert = builder.create();
		AlertUtils.show(alert);
		// Touching outside does not close the dialog; only the close button does.
		alert.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onDetach() {
		// The timers stay null until the first successful request, hence the checks.
		if(phoneTimer!=null){
			phoneTimer.cancel();
		}
		if(emailTimer!=null){
			emailTimer.cancel();
		}
		// Passing null removes every queued tick, so no message reaches the handler after the
		// fragment is detached.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
}

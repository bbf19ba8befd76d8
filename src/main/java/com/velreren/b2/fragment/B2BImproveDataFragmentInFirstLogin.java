/*
 * Builds the first-login profile form. It greets the stored ConstB2 user, pre-fills that user's
 * email and phone, and links a phone check-code field through the inherited setupPhoneCheckCode.
 * When Next is clicked, the inputs are checked in a fixed order, and the first failure shows a
 * toast. Only when every check passes does it build a B2BUser and run UpdateCustomerTask, whose
 * onPostReturn moves on to the address step. The agreement dialog is shown each time this view is
 * created.
 */
package com.velreren.b2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.b2.entity.B2BUser;
import com.velreren.b2.task.UpdateCustomerTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

public class B2BImproveDataFragmentInFirstLogin extends CheckCodeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no layout is inflated and no dialog
		// is shown.
		if (container == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.layout_b2b_improve_data,
				container, false);
		
		
		// Focus goes to the outer layout, so it starts there rather than in one of the input
		// fields.
		view.findViewById(R.id.llayout).requestFocus();
		
		TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
		// When no user is stored, both the greeting and the pre-fill are skipped, and the layout's
		// own text stays.
		if(ConstB2.b2bUser!=null) {
			tvTitle.setText(PControler2.getZiHongSeText("欢迎", ConstB2.b2bUser.getName(), "首次登录，请完善您的资料"));
		}
		

		final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
		final EditText etPassword1 = (EditText) view.findViewById(R.id.etPassword1);
		final EditText etEmail = (EditText) view.findViewById(R.id.etEmail);
		final EditText etPhoneNum = (EditText) view.findViewById(R.id.etPhoneNum);
		Button btnNext = (Button) view.findViewById(R.id.btnNext);
		
		if(ConstB2.b2bUser!=null) {
			etEmail.setText(ConstB2.b2bUser.getEmail());
			etPhoneNum.setText(ConstB2.b2bUser.getPhone());
		}
		
		// The returned EditText is only read when Next is clicked, so the code can be filled in at
		// any time before then.
		final EditText etPhoneCheckCode=setupPhoneCheckCode( view ,  etPhoneNum);

		
	
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation, so any toast that follows is not
				// covered by it.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				boolean isInputOK = true;

				final String password = etPassword.getText().toString();
				final String password1 = etPassword1.getText().toString();
				final String ePhoneNum=etPhoneNum.getText().toString() ;
				final String eEmail=etEmail.getText().toString();
				final String ePhoneCheckCode=etPhoneCheckCode.getText().toString();
				
				if (PControler2.isEmpty(password)
						|| PControler2.isEmpty(password1)) {
					isInputOK = false;
					PControler2.makeToast(getActivity(), R.string.passwordIsEmpty,
							Toast.LENGTH_LONG);
				} else {
					// Length is counted in bytes of the default charset (UTF-8 on Android), not in
					// characters. Two CJK characters make 6 bytes and pass the minimum, while
					// "abc12" makes 5 bytes and is rejected. The upper limit is 100 bytes.
					if (password.getBytes().length > 100) {
						isInputOK = false;
						PControler2.makeToast(
								getActivity(),
								"当前密码长度为："
										+ password.getBytes().length
										+ "，不能大于100",
								Toast.LENGTH_LONG);
					} else if(password.getBytes().length<6){
						isInputOK=false ;
						PControler2.makeToast(getActivity(),"密码长度过短，不能少于6个字符", Toast.LENGTH_LONG);
					}
					else {
						// Each later check runs only when all earlier ones passed, so a click
						// shows at most one message.
						if (!password.equals(password1)) {
							isInputOK = false;
							PControler2.makeToast(getActivity(),
									R.string.passwordIsNotSame, Toast.LENGTH_LONG);
						}  else if(PControler2.isEmpty(ePhoneNum)){
							isInputOK=false ;
							PControler2.makeToast(getActivity(), R.string.phoneNumIsEmpty, Toast.LENGTH_LONG);
						}else if(PControler2.isEmpty(ePhoneCheckCode)){
							isInputOK=false ;
							PControler2.makeToast(getActivity(), R.string.phoneCheckCodeIsEmpty, Toast.LENGTH_LONG);
						}else if(!ePhoneCheckCode.equals(getPhoneCheckCode()) || !ePhoneNum.equals(getPhoneNum())){
							isInputOK=false ;
							PControler2.makeToast(getActivity(), R.string.phoneCheckCodeUnsuit, Toast.LENGTH_LONG);
						}else if(PControler2.isEmpty(eEmail) || !PControler2.isEmail(eEmail)){
							isInputOK=false ;
							PControler2.makeToast(getActivity(), R.string.emailNumIsEmptyOrUnmatch, Toast.LENGTH_LONG);
						}else {
							isInputOK = true;
						}
					}
				}

				if (isInputOK) {
					// password1 is sent as its MD5 hash, as login sends it and the user keeps it. At
					// this point it matches password.
					final B2BUser user = B2BUser.getUser(MD5Util.getMD5String(password1), ePhoneNum, eEmail);
					final UpdateCustomerTask updateCustomerTask = new UpdateCustomerTask(
							getActivity(), user);
					updateCustomerTask
							.setOnTaskListener(new SimpleTaskListener() {
								@Override
								public void onPostReturn() {
									// The task's listener runs this step, so the address screen
									// opens only after the update task has returned.
									B2BTransFragment.goTo(
											B2BTransFragment.FragmentTag.IMPROVE_ADDRESS, null, null, true, null);
								}
							});
					updateCustomerTask
							.executeOnExecutor(
									Const.LIMITED_TASK_EXECUTOR,
									new String[] {});
				}

			}
		});
		
		//弹出登录协议
		UniversalDialogFragment newFragment = UniversalDialogFragment.newInstance(R.layout.dialog_b2b_agreement);
		// It is shown on every view creation under the tag "agreementFragment", including when the
		// view is recreated.
		newFragment.show(getFragmentManager(), "agreementFragment");

		return view;
	}

}

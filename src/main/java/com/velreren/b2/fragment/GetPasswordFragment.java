/*
 * Lets a user reset a forgotten password with a phone verification code, then logs in with the new
 * password. The code field and the stored code and phone number come from CheckCodeFragment
 * through setupPhoneCheckCode, getPhoneCheckCode and getPhoneNum, which the OK handler compares
 * with what was typed. A valid entry hashes the password with MD5Util and runs ModifyDataTask in
 * GET_PASSWORD mode. That task's onPostReturn listener then starts LoginTask for the LoginFragment
 * that is this fragment's target, passing the phone number and the plain password.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.b2.task.LoginTask;
import com.velreren.b2.task.ModifyDataTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

public class GetPasswordFragment extends CheckCodeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The target must be a LoginFragment; it is captured here and used only after the modify
		// task returns.
		final LoginFragment loginFragment = (LoginFragment) getTargetFragment();

		View layout = inflater.inflate(R.layout.fragment_get_password, container, false);
		// The UBuy variant looks up its background by name at run time; getIdentifier returns 0
		// when no such drawable exists.
		if (ConstB2.isB2BUBuy) {
			int resId = getResources().getIdentifier("splash", "drawable", getActivity().getPackageName());
			layout.setBackgroundResource(resId);
		}

		layout.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		final EditText etPhoneNum = (EditText) layout.findViewById(R.id.etPhoneNum);
		// Returns the check-code field, which the parent class ties to the phone field.
		final EditText etPhoneCheckCode = setupPhoneCheckCode(layout, etPhoneNum);
		final EditText etPassword = (EditText) layout.findViewById(R.id.etPassword);
		final EditText etPassword1 = (EditText) layout.findViewById(R.id.etPassword1);
		
		layout.findViewById(R.id.btnOK).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phoneNum = etPhoneNum.getText().toString();
				final String phoneCheckCode = etPhoneCheckCode.getText().toString();
				final String password = etPassword.getText().toString();
				String password1 = etPassword1.getText().toString();
				// The checks form one else-if chain, so only the first problem found is reported,
				// in the single toast below.
				String msg = "";
				boolean isInputOK = true;
				
				if (PControler2.isEmpty(phoneNum)) {
					isInputOK = false;
					msg = getString(R.string.phoneNumIsEmpty);					
				}
				else if (PControler2.isEmpty(phoneCheckCode)) {
					isInputOK = false;
					msg = getString(R.string.phoneCheckCodeIsEmpty);					
				}
				else if (!phoneCheckCode.equals(getPhoneCheckCode()) || !phoneNum.equals(getPhoneNum())) {
					isInputOK = false;
					msg = getString(R.string.phoneCheckCodeUnsuit);
					// In developer mode the typed number is stored, so a retry with the same
					// number only needs a matching code.
					if (Const.DEVELOPER_MODE) {
						setPhoneNum(phoneNum);
					}
				}
				else if (PControler2.isEmpty(password)) {
					isInputOK = false;
					msg = getString(R.string.passwordIsEmpty);					
				}
				else if (PControler2.isEmpty(password1)) {
					isInputOK = false;
					msg = getString(R.string.passwordIsEmpty);					
				}
				else if (!password.equals(password1)) {
					isInputOK = false;
					msg = getString(R.string.passwordIsNotSame);					
				}
			
				PControler2.makeToast(getActivity(), msg, Toast.LENGTH_SHORT);

				if (isInputOK) {
					// Only the hash goes to the modify task; LoginTask later gets the plain
					// password.
					String md5Password = MD5Util.getMD5String(password);
					ModifyDataTask modifyTask = new ModifyDataTask(GetPasswordFragment.this, phoneNum, md5Password);
					// log in with the new password once it has been changed
					modifyTask.setOnTaskListener(new SimpleTaskListener() {
						@Override
						public void onPostReturn() {
							LoginTask loginTask = new LoginTask(loginFragment, 
									null);
							loginTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, phoneNum,
									password);
						}
					});
					modifyTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, ModifyDataTask.GET_PASSWORD);
				}
			}
		});

		return layout;
	}
}

/*
 * Collects a student's name, gender, email, phone, check code and password for a university passed
 * in as a fragment argument, checks them when the register button is pressed, and then runs a
 * registration task followed by a login task. The university travels as a serializable
 * "university" argument set by newInstance and read back in onCreate. The check-code field comes
 * from setupPhoneCheckCode in the parent class, and the code and phone number the parent stores
 * are compared against the input. LoginTask reports to the target fragment, so callers must set a
 * LoginFragment as target before the view is built.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.b2.entity.Student;
import com.velreren.b2.entity.University;
import com.velreren.b2.task.LoginTask;
import com.velreren.b2.task.UbuyRegisterStudentTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

public class UbuyRegisterInputInfoFragment extends CheckCodeFragment {
	

	/**
	 * Stays null when the fragment was created without arguments, and then the student is
	 * registered with a null university.
	 */
	University university = null;
	
	/**
	 * A null university leaves the fragment without arguments, so onCreate keeps the field null.
	 */
	public static UbuyRegisterInputInfoFragment newInstance(University university){
		UbuyRegisterInputInfoFragment f = new UbuyRegisterInputInfoFragment();
		if(university!=null){
			Bundle b = new Bundle();
			b.putSerializable("university", university);
			f.setArguments(b);
		}
		return f;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b!=null&&b.containsKey("university")){
			university = (University) b.getSerializable("university");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The target is cast without a check, so a target of another fragment type throws
		// ClassCastException here, while a missing target passes null on to LoginTask.
		final LoginFragment loginFragment = (LoginFragment) getTargetFragment();
		
		View v = inflater.inflate(R.layout.fragment_ubuy_register_input_info, container, false);
		
		if(ConstB2.isB2BUBuy){
			// getIdentifier resolves the drawable named "splash" by name at run time and returns 0
			// if the app has no such resource.
			int resId = getResources().getIdentifier("splash", "drawable", getActivity().getPackageName());
			v.setBackgroundResource(resId);
		}
		v.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		
		final EditText etName = (EditText) v.findViewById(R.id.etName);
		final RadioGroup rgSex = (RadioGroup) v.findViewById(R.id.rgSex);
		final EditText etEmail = (EditText) v.findViewById(R.id.etEmail);
		final EditText etPhoneNum = (EditText) v.findViewById(R.id.etPhoneNum);
		final EditText etPhoneCheckCode = setupPhoneCheckCode(v, etPhoneNum);
		
		final EditText etPassword = (EditText) v.findViewById(R.id.etPassword);
		final EditText etPassword1 = (EditText) v.findViewById(R.id.etPassword1);
		
		v.findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        String name = etName.getText().toString();
		        // One radio button must be checked, and the gender string is String.valueOf of
		        // that button's tag, so an untagged button gives the text "null".
		        String sex = String.valueOf(rgSex.findViewById(rgSex.getCheckedRadioButtonId()).getTag());
		        String email = etEmail.getText().toString();
		        final String phoneNum = etPhoneNum.getText().toString();
		        final String phoneCheckCode = etPhoneCheckCode.getText().toString();
		        final String password = etPassword.getText().toString();
		        String password1 = etPassword1.getText().toString();
		        
		        // msg ends up holding the string resource of the first failing check. The checks
		        // run in order (name, email, phone, code, both passwords), so only one problem is
		        // reported per press.
		        int msg = 0;
		        boolean isInputOK = true;
		        if(PControler2.isEmpty(name)){
		        	isInputOK = false;
        			msg = R.string.nameIsEmpty;
		        }else{
			        if(PControler2.isEmpty(email)||PControler2.isEmail(email)==false){
			        	isInputOK = false;
	        			msg = R.string.emailNumIsEmptyOrUnmatch;
			        }else{
						if(PControler2.isEmpty(phoneNum)){
							isInputOK = false;
		        			msg = R.string.phoneNumIsEmpty;
						}else{
							if(PControler2.isEmpty(phoneCheckCode)){
								isInputOK = false;
			        			msg = R.string.phoneCheckCodeIsEmpty;
							}else{
								// Both the code and the phone number must equal the values the
								// parent class stored, so changing the number after requesting a
								// code is rejected here.
								if(phoneCheckCode.equals(getPhoneCheckCode())&&phoneNum.equals(getPhoneNum())){
									if(PControler2.isEmpty(password)){
										isInputOK = false;
						    			msg = R.string.passwordIsEmpty;
									}else{
										if(PControler2.isEmpty(password1)){
											isInputOK = false;
							    			msg = R.string.passwordIsEmpty;
										}else{
											// The length limit is counted in bytes of the password
											// in the default charset, not in characters.
											if(password.equals(password1)){
												// For example, "abcde" is 5 bytes and is rejected,
												// while two Chinese characters take 6 bytes in UTF-8
												// and pass.
												if(password.getBytes().length<6){
													isInputOK = false;
									    			msg = R.string.passwordLessThan6;
												}
											}else{
												isInputOK = false;
								    			msg = R.string.passwordIsNotSame;
											}
										}
									}
								}else{
									isInputOK = false;
									msg = R.string.phoneCheckCodeUnsuit;
									// In developer mode a mismatch also hands the typed number to
									// setPhoneNum in the parent class.
									if(Const.DEVELOPER_MODE){
										setPhoneNum(phoneNum);
									}
								}
							}
						}
			        }
		        }
		        
		        PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
				if(isInputOK){
					Student xsStudent = new Student();
					xsStudent.setName(name);
					xsStudent.setGender(sex);
					xsStudent.setEmail(email);
					xsStudent.setPhone(phoneNum);
					// The phone number doubles as the login name, which is why the login task
					// below is given phoneNum and password.
					xsStudent.setLoginName(phoneNum);
					xsStudent.setPassword(password);
					xsStudent.setUniversity(university);
					UbuyRegisterStudentTask registerTask = new UbuyRegisterStudentTask(getActivity(), xsStudent);
					// Log in with the new account once registration has returned
					registerTask.setOnTaskListener(new SimpleTaskListener(){
						@Override
						public void onPostReturn(){
							new LoginTask(loginFragment, null).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new String[] {phoneNum, password});
						}
					});
					// Both the registration and the follow-up login run on the shared
					// Const.LIMITED_TASK_EXECUTOR.
					registerTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new Void[0]);
				}
			}
		});
		return v;
	}
}

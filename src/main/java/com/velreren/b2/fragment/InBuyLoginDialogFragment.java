/*
 * Runs the internal-buy login as a dialog that asks for a phone number, an SMS check code and an
 * invite code. The check code field and the expected code and number come from
 * CheckCodeDialogFragment. The inputs are validated in a fixed order, and when all pass,
 * InBuyLoginTask gets the phone number and an invite code of at most four characters. The dialog
 * cannot be cancelled; its back button closes the host activity as well.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.velreren.b2.task.InBuyLoginTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

public class InBuyLoginDialogFragment extends CheckCodeDialogFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.WBTheme_dialog_dim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.dialog_b2c_inbuy_login, container, false);
		
		final EditText etPhoneNum = (EditText) layout.findViewById(R.id.etPhoneNum);
		final EditText etPhoneCheckCode = setupPhoneCheckCode(layout, etPhoneNum);
		final EditText etInvateCode = (EditText) layout.findViewById(R.id.etInvateCode);
		// With ConstB2.isB2CInBuy_MZ set, a fixed invite code is filled in and the field is
		// hidden, so the invite-code check always passes.
		if(ConstB2.isB2CInBuy_MZ) {
			etInvateCode.setText("aisi");
			etInvateCode.setVisibility(View.GONE);
		}
		if(Const.DEVELOPER_MODE) {
			etPhoneNum.setText("13900001111");
		}
		
		layout.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = etPhoneNum.getText().toString();
				String phoneCheckCode = etPhoneCheckCode.getText().toString();
				String invateCode = etInvateCode.getText().toString();

				// The checks run in order, and only the first failure sets the message.
				boolean isInputOK = true;
				String msg = "";
				if(PControler2.isEmpty(phoneNum)) {
					isInputOK = false;
					msg = getString(R.string.phoneNumIsEmpty);
				} else if (PControler2.isEmpty(phoneCheckCode)) {
					isInputOK = false;
					msg = getString(R.string.phoneCheckCodeIsEmpty);
				} else if (!phoneCheckCode.equals(getPhoneCheckCode()) || !phoneNum.equals(getPhoneNum())) {
					isInputOK = false;
					msg = getString(R.string.phoneCheckCodeUnsuit);
					if(Const.DEVELOPER_MODE) {
						setPhoneNum(phoneNum);
					}
				} else if (PControler2.isEmpty(invateCode)) {
					isInputOK = false;
					msg = getString(R.string.inviteCodeIsEmpty);
				}
				PControler2.makeToast(getActivity(), msg, Toast.LENGTH_SHORT);
				
				if(isInputOK) {
					//邀请码最多四位
					if(invateCode.length()>4) {
						invateCode = invateCode.substring(0, 4);
					}
					InBuyLoginTask inBuyLoginTask = new InBuyLoginTask(InBuyLoginDialogFragment.this);
					// The task receives this fragment, and the array order is phone number, then
					// invite code.
					inBuyLoginTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new String[] {phoneNum, invateCode});
				}
			}
		});
		
		layout.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The activity is null once the fragment is detached, so finishing is skipped
				// then.
				if(getActivity()!=null) {
					getActivity().finish();
				}
			}
		});
		
		return layout;
	}
	
	@Override
	public void onStart() {
		if(getDialog()!=null) {
			getDialog().setCancelable(false);
			getDialog().setCanceledOnTouchOutside(false);
			
			// In landscape the dialog takes half the screen width, for example 640 of 1280 pixels.
			// In portrait it spans the full width.
			if(Const.displayWidth>Const.displayHeight) {
				getDialog().getWindow().setLayout(Const.displayWidth*1/2, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// ADJUST_RESIZE shrinks the window when the keyboard opens, so the input fields stay
			// visible.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//re-set soft input mode
			super.onStart();
		}
	}
	
}

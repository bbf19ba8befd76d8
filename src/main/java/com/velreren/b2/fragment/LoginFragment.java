/*
 * Sign-in screen for either store flavor, chosen by whether the host callbacks are B2CCallbacks.
 * onCreate keeps an optional CartItem handed over by the item detail page. onCreateView inflates
 * the matching layout and, if a user of that flavor is already stored in ConstB2, goes straight
 * back; otherwise it wires the form. Both forms check their input and start LoginTask on the
 * limited executor with name and password, and only the B2C form forwards the pending CartItem.
 * The B2B form can also open password recovery and, in UBuy mode, registration as fragments pushed
 * on the back stack.
 */
package com.velreren.b2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velreren.b2.entity.CartItem;
import com.velreren.b2.task.LoginTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.util.Random;

public class LoginFragment extends BaseCallbacksFragment {
	private View mLayout;
	/**
	 * The item the user tried to add before signing in; it stays null when login was opened
	 * another way.
	 */
	private CartItem mCartItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("cart_item")) {
				mCartItem = (CartItem) bundle.getSerializable("cart_item");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		if (mCallbacks instanceof B2CCallbacks) {
			((B2CCallbacks) mCallbacks).onTitleChange(R.string.loginB2C);
			mLayout = inflater.inflate(R.layout.layout_b2c_login, container, false);
			// Already signed in: go back at once; the inflated layout is still returned, with no
			// listeners.
			if (ConstB2.b2cStaff != null) {
				B2CTransFragment.back();
			} else {
				setupB2CLogin();
			}
		} else {
			mLayout = inflater.inflate(R.layout.layout_b2b_login_form, container, false);
			if (ConstB2.isB2BUBuy) {
				// The drawable is looked up by name at runtime; getIdentifier returns 0 when no
				// drawable of that name exists.
				int splashId = getResources().getIdentifier("splash", "drawable", getActivity().getPackageName());
				mLayout.setBackgroundResource(splashId);
			}
			if (ConstB2.b2bUser != null) {
				B2BTransFragment.back();
			} else {
				setupB2BLogin();
			}
		}
		return mLayout;
	}

	private void setupB2CLogin() {
		final EditText etLoginName = (EditText) mLayout.findViewById(R.id.etLoginName);
		final EditText etPassword = (EditText) mLayout.findViewById(R.id.etPassword);
		final EditText etCheckCode = (EditText) mLayout.findViewById(R.id.etCheckCode);

		final Button btnGetCheckCode = (Button) mLayout.findViewById(R.id.btnGetCheckCode);
		Button btnStaffLogin = (Button) mLayout.findViewById(R.id.btnStaffLogin);
		final ProgressBar loadingBar = (ProgressBar) mLayout.findViewById(R.id.loading);

		btnGetCheckCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// four-digit check code shown on the button
				Random random = new Random();
				// nextInt(9999) yields 0 to 9998, and values under 1000 are raised by 1000, so the
				// code lies in 1000 to 9998; for example, 42 becomes 1042.
				int intCount = random.nextInt(9999);
				if (intCount < 1000) {
					intCount += 1000;
				}
				String codeText = intCount + "";
				btnGetCheckCode.setText(codeText);
			}
		});
		btnStaffLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginName = etLoginName.getText().toString();
				String password = etPassword.getText().toString();
				String checkCode = etCheckCode.getText().toString();
				// The typed code must equal whatever text the button shows at that moment.
				String btnCheckCode = btnGetCheckCode.getText().toString();
				boolean isOK = true;
				// Checks run in the order name, password, code present, code matches; the first
				// failure shows its toast and stops the login.
				if (PControler2.isEmpty(loginName)) {
					isOK = false;
					PControler2.makeToast(getActivity(), R.string.loginNameIsEmpty, Toast.LENGTH_LONG);
				} else if (PControler2.isEmpty(password)) {
					isOK = false;
					PControler2.makeToast(getActivity(), R.string.passwordIsEmpty, Toast.LENGTH_LONG);
				} else if (PControler2.isEmpty(checkCode)) {
					isOK = false;
					PControler2.makeToast(getActivity(), R.string.checkCodeIsEmpty, Toast.LENGTH_LONG);
				} else if (!checkCode.equals(btnCheckCode)) {
					isOK = false;
					PControler2.makeToast(getActivity(), R.string.checkCodeUnsuit, Toast.LENGTH_LONG);
				}
				if (isOK) {
					// The task gets this fragment and the pending cart item; name and password are
					// its execute parameters.
					new LoginTask(LoginFragment.this, mCartItem).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, loginName, password);
				}
			}
		});

		/*****************************************
		 * 手机验证码登录部分
		 */
		final EditText etPhoneNum = (EditText) mLayout.findViewById(R.id.etPhoneNum);
		final EditText etPhoneCheckCode = (EditText) mLayout.findViewById(R.id.etPhoneCheckCode);
		final Button btnGetPhoneCheckCode = (Button) mLayout.findViewById(R.id.btnGetPhoneCheckCode);

		final Button btnCustomerLogin = (Button) mLayout.findViewById(R.id.btnCustomerLogin);
		final ProgressBar loadingBar2 = (ProgressBar) mLayout.findViewById(R.id.loading2);
		mLayout.findViewById(R.id.btnCustomerLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setupB2BLogin() {

		final EditText etLoginName = (EditText) mLayout.findViewById(R.id.etLoginName);
		final EditText etPassword = (EditText) mLayout.findViewById(R.id.etPassword);
		Button btnRegisterAcc = (Button) mLayout.findViewById(R.id.registerAccount);
		Button btnForgetAcc = (Button) mLayout.findViewById(R.id.forgetAccount);
		// In developer mode both fields are prefilled with a fixed account for the current mode.
		if (Const.DEVELOPER_MODE) {
			if (ConstB2.isB2BUBuy) {
				etLoginName.setText("13800000001");
				etPassword.setText("PASSWORD_PLACEHOLDER");
			} else {
				etLoginName.setText("13800000002");
				etPassword.setText("PASSWORD_PLACEHOLDER");
			}
		}

		final Button btnNext = (Button) mLayout.findViewById(R.id.btnNext);
		// Focus goes to the container so neither text field starts focused.
		mLayout.findViewById(R.id.llayout).requestFocus();
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the focused view's window token, and the step is
				// skipped when nothing has focus.
				View focused = getActivity().getCurrentFocus();
				if (focused != null) {
					inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				String loginName = etLoginName.getText().toString();
				String password = etPassword.getText().toString();
				boolean isOK = true;
				if (PControler2.isEmpty(loginName)) {
					PControler2.makeToast(getActivity(), R.string.loginNameIsEmpty, Toast.LENGTH_LONG);
				} else if (PControler2.isEmpty(password)) {
					PControler2.makeToast(getActivity(), R.string.passwordIsEmpty, Toast.LENGTH_LONG);
				} else if (isOK) {
					// B2B login passes no cart item.
					new LoginTask(LoginFragment.this, null).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, loginName, password);
				}
			}
		});
		btnForgetAcc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target fragment lets the recovery screen refer back to this login. Replacing
				// the container and adding to the back stack means Back returns here, with the pop
				// animations reversing the slide.
				GetPasswordFragment getPasswordFragment = new GetPasswordFragment();
				getPasswordFragment.setTargetFragment(LoginFragment.this, 0);

				FragmentTransaction trans = getFragmentManager().beginTransaction();
				trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

				trans.replace(R.id.container, getPasswordFragment);
				trans.addToBackStack(null);
				trans.commit();
			}
		});
		if (ConstB2.isB2BUBuy) {
			btnRegisterAcc.setVisibility(View.VISIBLE);
			btnRegisterAcc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Registration opens the same way as recovery, with its own target and
					// back-stack entry; the button is shown only in UBuy mode.
					UbuyRegisterSelectUniversityFragment ubuyRegisterSelectUniversityFragment = new UbuyRegisterSelectUniversityFragment();
					ubuyRegisterSelectUniversityFragment.setTargetFragment(LoginFragment.this, 0);

					FragmentTransaction trans = getFragmentManager().beginTransaction();
					trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

					trans.replace(R.id.container, ubuyRegisterSelectUniversityFragment);
					trans.addToBackStack(null);
					trans.commit();
				}
			});
		}
	}
}

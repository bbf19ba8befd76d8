/*
 * Shows the address list in a dialog without a title. The dialog inflates a container and places a
 * new AddressListFragment in it as a child, with this dialog as its target. That lets the list
 * open edit screens in the same container and dismiss the dialog from its cancel button. When
 * started, the window resizes for the soft keyboard and is sized by orientation.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velreren.mallLib.R;
import com.velreren.utils.Const;

public class AddressDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.dialog_b2_address, container, false);
		AddressListFragment addressListFragment = new AddressListFragment();
		addressListFragment.setTargetFragment(this, 0);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.dialogAddressContainer, addressListFragment);
		transaction.commit();
		return layout;
	}

	@Override
	public void onStart() {
		if (getDialog() != null) {
			// In landscape the window takes half the display width, so 1920 by 1080 gives 960;
			// otherwise it fills the screen.
			if (Const.displayWidth > Const.displayHeight) {
				getDialog().getWindow().setLayout(Const.displayWidth / 2,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			getDialog().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			super.onStart();
		}
	}

}

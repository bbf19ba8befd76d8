/*
 * Shows the user's addresses, loaded by a background task and sorted by id from highest to lowest,
 * and opens an edit screen to add or change one. The edit screen's container depends on the
 * isImprove argument and on the target fragment captured in onCreateView: the improve container,
 * the settlement-options container, or the dialog container. The checked position survives
 * recreation through saved state and is passed to a settlement-options target on edits. A
 * jump-over button appears in the improve flow, where it reports login success, and in the dialog,
 * where it reads Cancel and dismisses.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velreren.b2.adapter.AddressAdapter;
import com.velreren.b2.entity.Address;
import com.velreren.b2.task.GetAddressTask;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 收货地址列表
 */
public class AddressListFragment extends AddressListBaseFragment {
	private View mLayout;
	private ProgressBar mLoading;
	private AddressAdapter adapter;
	/**
	 * Row to check once addresses load; it comes from saved state or arguments and is updated on
	 * edit clicks.
	 */
	private int mSelectedPos;
	private Fragment targetFragment;
	private boolean isImprove = false;

	/**
	 * Only the isImprove flag is stored in the arguments; onCreate also reads selectedPos there if
	 * a caller has added it.
	 */
	public static AddressListFragment newInstance(boolean isImprove) {
		AddressListFragment fragment = new AddressListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isImprove", isImprove);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPos", mSelectedPos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle data = getArguments();
		if (data != null && data.containsKey("selectedPos")) {
			mSelectedPos = data.getInt("selectedPos");
		}
		if (data != null && data.containsKey("isImprove")) {
			isImprove = data.getBoolean("isImprove");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is built and no load task
		// starts.
		if (container == null) {
			return null;
		}
		// The target is read once here and cleared in onDetach.
		targetFragment = getTargetFragment();
		if (savedInstanceState != null) {
			// A saved position overrides one taken from the arguments.
			mSelectedPos = savedInstanceState.getInt("selectedPos");
		}
		mLayout = inflater.inflate(R.layout.layout_b2_address_list, container,
				false);
		if (getActivity() instanceof B2BAgentMallActivity) {
			mLayout.setBackgroundResource(R.drawable.bg_b2b7_padding6);
		}
		ImageButton btnAddAddress = (ImageButton) mLayout
				.findViewById(R.id.btnAddAddress);
		btnAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Address address = null;
				// Adding passes the first row, which is the highest id after sorting, together
				// with true, while an edit passes the clicked address with false.
				if (adapter != null && adapter.getCount() > 0) {
					address = adapter.getItem(0);
				}
				AddressModifyFragment modifyFm = AddressModifyFragment
						.newInstance(address, true, isImprove);

				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				transaction.setCustomAnimations(
						R.anim.slide_in_right, R.anim.slide_out_left,
						R.anim.slide_in_left, R.anim.slide_out_right);

				// In the improve flow the edit screen goes to the improve container. Otherwise a
				// settlement-options target gets its own container, and anything else uses the
				// dialog container. The back stack entry lets back return to the list.
				if (!isImprove) {
					if (targetFragment instanceof SettlementOptionsFragment) {
						transaction.replace(R.id.settlementOptionsContainer,
								modifyFm);
					} else {
						transaction.replace(R.id.dialogAddressContainer,
								modifyFm);
					}
				} else {
					transaction.replace(R.id.improveAddressContainer, modifyFm);
				}
				transaction.addToBackStack(null);
				// Commit the transaction
				transaction.commit();
			}
		});
		mLoading = (ProgressBar) mLayout.findViewById(R.id.loading);
		// The task is given this fragment so it can hand the loaded list to onGetAddressFinish.
		new GetAddressTask(this).executeOnExecutor(
				Const.LIMITED_TASK_EXECUTOR);

		final boolean isDialog = targetFragment instanceof AddressDialogFragment;
		if (isImprove || isDialog) {
			Button btnJumpOver = (Button) mLayout
					.findViewById(R.id.btnJumpOver);
			if (isDialog) {
				btnJumpOver.setText(R.string.cancel);
			}
			btnJumpOver.setVisibility(View.VISIBLE);
			btnJumpOver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (targetFragment instanceof B2BImproveAddressFragmentInFirstLogin) {
						B2BImproveAddressFragmentInFirstLogin frag = (B2BImproveAddressFragmentInFirstLogin) targetFragment;
						BaseCallbacksFragment.B2BCallbacks callback = (BaseCallbacksFragment.B2BCallbacks) frag
								.getCallbacks();
						callback.onLoginSuccess();
					} else if (isDialog) {
						((AddressDialogFragment) targetFragment).dismiss();
					}
				}
			});
		}
		return mLayout;
	}

	@Override
	public void onGetAddressFinish(ArrayList<Address> addresses) {
		// The load can finish after the fragment has left its activity; in that case no view is
		// touched.
		if (getActivity() == null) {
			return;
		}
		mLoading.setVisibility(View.GONE);
		if (addresses != null && addresses.size() > 0) {
			// Sorts by id in descending order, so ids 3, 9 and 5 become 9, 5, 3. Explicit
			// comparisons avoid the overflow that subtracting two ids could produce.
			Collections.sort(addresses, new Comparator<Address>() {
				public int compare(Address lhs, Address rhs) {
					int id1 = lhs.getId();
					int id2 = rhs.getId();
					if (id1 > id2) {
						return -1;
					} else if(id1 < id2){
						return 1;
					}else {
						return 0;
					}
				}
			});
			ListView listAddress = (ListView) mLayout
					.findViewById(R.id.lvAddress);
			adapter = new AddressAdapter(this, addresses);
			listAddress.setAdapter(adapter);
			// A position past the end of the new list is ignored: with position 4 and three
			// addresses, nothing is checked.
			if (mSelectedPos < addresses.size()) {
				adapter.setCheckedPos(mSelectedPos);
				listAddress.setSelection(mSelectedPos);
			}
			// 选择地址界面
			if (targetFragment instanceof SettlementOptionsFragment) {
				SettlementOptionsFragment targetFrag = (SettlementOptionsFragment) targetFragment;
				// A settlement-options target receives both the sorted list and the adapter.
				targetFrag.onGetAddressFinish(addresses, adapter);
			}
		}
	}

	@Override
	public void onDetach() {
		// Drops the target reference so the fragment no longer points to it after detaching.
		targetFragment = null;
		super.onDetach();
	}

	@Override
	public void onEditAddressClick(Address address, int position) {
		// Remembered so the row is checked again on the next load, and passed to a
		// settlement-options target below.
		mSelectedPos = position;
		AddressModifyFragment modifyFm = AddressModifyFragment.newInstance(
				address, false, isImprove);
		// Create fragment transaction
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);

		if (!isImprove) {
			if (targetFragment instanceof SettlementOptionsFragment) {
				transaction.replace(R.id.settlementOptionsContainer, modifyFm);
			} else {
				transaction.replace(R.id.dialogAddressContainer, modifyFm);
			}
		} else {
			transaction.replace(R.id.improveAddressContainer, modifyFm);
		}
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();
		if (targetFragment instanceof SettlementOptionsFragment) {
			((SettlementOptionsFragment) targetFragment)
					.setmAddressSelectedPos(mSelectedPos);
		}
	}
}

/*
 * A fragment base declaring callbacks for a finished address load and for an edit-address click at
 * a position.
 */
package com.velreren.b2.fragment;

import android.support.v4.app.Fragment;

import com.velreren.b2.entity.Address;

import java.util.ArrayList;

public abstract class AddressListBaseFragment extends Fragment {
	public abstract void onGetAddressFinish(ArrayList<Address> addresses);
	public abstract void onEditAddressClick(Address address, int position);
	
}

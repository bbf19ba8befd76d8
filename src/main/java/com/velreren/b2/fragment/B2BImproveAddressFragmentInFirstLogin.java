/*
 * Screen for finishing an address at first login: it inflates a holder layout and places an
 * AddressListFragment created with true into its container, with itself as the target fragment. In
 * UBuy mode the background is looked up at runtime by the drawable name "splash".
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;

public class B2BImproveAddressFragmentInFirstLogin extends BaseCallbacksFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.layout_b2b_improve_address, container, false);
        if (ConstB2.isB2BUBuy) {
            // getIdentifier returns 0 when no drawable with that name exists, and
            // setBackgroundResource(0) then clears the background.
            int splashId = getResources().getIdentifier("splash", "drawable", getActivity().getPackageName());
            v.setBackgroundResource(splashId);
        }
        AddressListFragment f = AddressListFragment.newInstance(true);
        f.setTargetFragment(this, 0);
        // The list fragment is swapped into the container again each time this view is created.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.improveAddressContainer, f);
        trans.commit();
        return v;
    }
}

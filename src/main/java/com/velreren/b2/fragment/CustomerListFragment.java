/*
 * Shows one page inside the customer dialog: a checkable customer list with add, close and OK
 * buttons. The list travels in the fragment arguments, so it is read back in onCreate when the
 * fragment is recreated. Its target is the CustomerDialogFragment; OK sends the checked customer
 * there and close dismisses it. Add swaps this page for a CustomerModifyFragment in the same
 * container and puts the change on the back stack, so Back returns to the list.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velreren.b2.adapter.CustomerAdapter;
import com.velreren.b2.entity.Customer;
import com.velreren.mallLib.R;

import java.util.ArrayList;

public class CustomerListFragment extends Fragment {

    private static final String CUSTOMER_LIST = "customer_list";
    private CustomerDialogFragment mCustomerDialogFragment;
    private ArrayList<Customer> mCustomers;

    /**
     * Use this rather than the constructor so the list is stored in the arguments; a null list
     * ends with no list and no buttons wired.
     */
    public static CustomerListFragment newInstance(ArrayList<Customer> customers) {

        CustomerListFragment fragment = new CustomerListFragment();

        Bundle args = new Bundle();
        args.putSerializable(CUSTOMER_LIST, customers);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(CUSTOMER_LIST)) {
            // If the key is missing, mCustomers stays null and onCreateView wires nothing.
            mCustomers = (ArrayList<Customer>) args.getSerializable(CUSTOMER_LIST);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            // No container to attach to, so there is no view to create.
            return null;
        }

        // The dialog sets itself as target before adding this page; any other target type throws
        // ClassCastException.
        mCustomerDialogFragment = (CustomerDialogFragment) getTargetFragment();

        View layout = inflater.inflate(R.layout.layout_b2b_customer_list, container, false);

        if (mCustomers != null) {
            ListView lvCustomer = (ListView) layout.findViewById(R.id.lvCustomer);
            // The adapter tracks which row is checked; OK reads that position through
            // getCheckedPos.
            final CustomerAdapter adapter = new CustomerAdapter(getActivity(), mCustomers);
            lvCustomer.setAdapter(adapter);

            layout.findViewById(R.id.btnAddCustomer).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomerModifyFragment fragment = new CustomerModifyFragment();
                    // The new page is given the dialog as its target, not this list.
                    fragment.setTargetFragment(mCustomerDialogFragment, 0);
                    // This fragment was added through the dialog's child manager, so this
                    // transaction replaces the page inside the dialog.
                    FragmentTransaction trans = getFragmentManager().beginTransaction();

                    // The first pair animates going forward; the second pair animates the pop when
                    // Back returns to the list.
                    trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_in_left, R.anim.slide_out_right);

                    trans.replace(R.id.dialogCustomerContainer, fragment);

                    trans.addToBackStack(null);
                    trans.commit();

                }
            });
            layout.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCustomerDialogFragment != null) {
                        mCustomerDialogFragment.dismiss();
                    }
                }
            });
            layout.findViewById(R.id.btnOK).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The size check keeps an empty list from reaching get.
                    if (mCustomerDialogFragment != null && mCustomers.size() > 0) {
                        mCustomerDialogFragment.onPromoterSelectCustomer(mCustomers
                                .get(adapter.getCheckedPos()));
                    }
                }
            });
        }

        return layout;
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the buttons from calling into the dialog after this page is
        // detached.
        mCustomerDialogFragment = null;
        super.onDetach();
    }
}

/*
 * Shows a full-screen dialog in which a promoter picks a customer for the cart. When the view is
 * created it takes its target CartFragment and starts GetCustomersTask, which calls back
 * onGetCustomersFinish with the list. That callback puts a CustomerListFragment in the child
 * container and hides the spinner. A chosen customer comes back through onPromoterSelectCustomer,
 * is passed to the cart, and the dialog closes.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;

import com.velreren.b2.entity.Customer;
import com.velreren.b2.task.GetCustomersTask;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;

import java.util.ArrayList;

public class CustomerDialogFragment extends DialogFragment {

    private CartFragment mCartFragment;
    private ProgressBar mLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WBTheme_dialog_dim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_b2b_customer, container, false);
        mLoading = (ProgressBar) layout.findViewById(R.id.loading);
        // The target must be a CartFragment or unset; any other type throws ClassCastException
        // here.
        mCartFragment = (CartFragment) getTargetFragment();
        new GetCustomersTask(this).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new Void[] {});
        return layout;
    }

    public void onGetCustomersFinish(ArrayList<Customer> customers) {
        // A null list or a detached fragment leaves the spinner showing and adds no list.
        if (getActivity() != null && customers != null) {
            CustomerListFragment fragment = CustomerListFragment.newInstance(customers);
            fragment.setTargetFragment(this, 0);
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.replace(R.id.dialogCustomerContainer, fragment);
            // The callback can come after state has been saved, when a plain commit would throw
            // IllegalStateException.
            trans.commitAllowingStateLoss();
            mLoading.setVisibility(View.GONE);
        }
    }

    public void onPromoterSelectCustomer(Customer customer) {
        if (mCartFragment != null) {
            mCartFragment.onPromoterSelectCustomer(customer);
        }
        // The dialog closes even when no cart is attached to receive the customer.
        dismiss();
    }

    @Override
    public void onStart() {
        // With no dialog, for example when shown as an embedded fragment, window sizing is
        // skipped.
        if (getDialog() == null) {
            super.onStart();
            return;
        }

        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onStart();
    }

    @Override
    public void onDetach() {
        // Clearing the reference means a selection made after detaching never reaches the cart.
        mCartFragment = null;
        super.onDetach();
    }
}

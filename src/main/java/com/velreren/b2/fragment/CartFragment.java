/*
 * Shows the cart, lets the user tick items and settles the ticked ones. onCreateView and refresh
 * start a GetCartsTask. getCartsFinish fills the list, the total and the cart badge, then
 * re-enables the controls. The settle button gathers ticked items into mSelectedCartItems.
 * Depending on the callbacks type and shared ConstB2 state, it then opens the settlement screen,
 * starts a SettleCartsTask or shows a customer dialog. onPromoterSelectCustomer settles that same
 * list for a chosen customer.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.b2.adapter.CartItemAdapter;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Customer;
import com.velreren.b2.task.GetCartsTask;
import com.velreren.b2.task.SettleCartsTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartFragment extends BaseCallbacksFragment {
    private ListView mLvCarts;
    private CartItemAdapter mAdapter;
    private ProgressBar mLoading;
    private Button mBtnSettleAccounts;
    private ArrayList<CartItem> mCartItems;
    /**
     * Built fresh on each settle click and kept for onPromoterSelectCustomer; null until the first
     * such click.
     */
    private ArrayList<CartItem> mSelectedCartItems;
    private CheckBox checkBoxSelectAll;
    private TextView tvSelectedTotalPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // With no container, no view is built and no cart load starts, so null is returned.
        if (container != null) {
            rootView = inflater.inflate(R.layout.layout_b2_cart, container,
                    false);
            if (mCallbacks instanceof B2CCallbacks) {
                ((B2CCallbacks) mCallbacks).onTitleChange(R.string.cartB2C);
            }
            mLvCarts = (ListView) rootView.findViewById(R.id.lvCarts);
            mLoading = (ProgressBar) rootView.findViewById(R.id.loading);
            PControler2.setLoadingProgressBarIcon(getActivity(), mLoading,
                    "8");
            mBtnSettleAccounts = (Button) rootView
                    .findViewById(R.id.btnSettleAccounts);
            checkBoxSelectAll = (CheckBox) rootView
                    .findViewById(R.id.checkBoxSelectAll);
            tvSelectedTotalPrice = (TextView) rootView
                    .findViewById(R.id.tvSelectedTotalPrice);

            mBtnSettleAccounts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty or unloaded cart, and a cart with nothing ticked, each end in a
                    // different long toast instead of settling.
                    if (mCartItems != null && mCartItems.size() > 0) {
                        mSelectedCartItems = new ArrayList<CartItem>(
                                mCartItems.size());
                        for (int i = 0; i < mCartItems.size(); i++) {
                            if (mCartItems.get(i).isCheck()) {
                                mSelectedCartItems.add(mCartItems.get(i));
                            }
                        }
                        if (mSelectedCartItems != null
                                && mSelectedCartItems.size() > 0) {
                            if (mCallbacks instanceof B2CCallbacks) {
                                // B2C callbacks go straight to the animated settlement screen,
                                // passing the ticked items under the "settle_list" key.
                                B2CTransFragment
                                        .goTo(B2BTransFragment.FragmentTag.SETTLEMENT,
                                                "settle_list",
                                                mSelectedCartItems, true);
                            } else if (mCallbacks instanceof B2BCallbacks) {
                                // For B2B, only user type "2" settles directly. It goes through
                                // the sliding-pane settlement screen when ConstB2.isB2BUBuy is
                                // set, and otherwise runs SettleCartsTask at once. All other users
                                // pick a customer first.
                                if ("2".equals(ConstB2.b2bUser.getUserType())) {
                                    if (ConstB2.isB2BUBuy) {
                                        B2BTransFragment
                                                .goToSlidingPane(
                                                        B2BTransFragment.FragmentTag.SETTLEMENT,
                                                        "settle_list",
                                                        mSelectedCartItems,
                                                        true,
                                                        B2BTransFragment.FragmentTag.CART, null);
                                    } else {
                                        new SettleCartsTask(getActivity(),
                                                mSelectedCartItems)
                                                .executeOnExecutor(
                                                        Const.LIMITED_TASK_EXECUTOR);
                                    }
                                } else {
                                    // This fragment is set as the dialog's target with request
                                    // code 0, and the dialog is shown under the
                                    // "customerDialogFragment" tag.
                                    CustomerDialogFragment customerDialogFragment = new CustomerDialogFragment();
                                    customerDialogFragment.setTargetFragment(
                                            CartFragment.this, 0);
                                    customerDialogFragment.show(
                                            getFragmentManager(),
                                            "customerDialogFragment");
                                }
                            }
                        } else {
                            PControler2.makeToast(getActivity(),
                                    R.string.noItemSelected, Toast.LENGTH_LONG);
                        }
                    } else {
                        PControler2.makeToast(getActivity(), R.string.noItems,
                                Toast.LENGTH_LONG);
                    }
                }
            });
            checkBoxSelectAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox acts only once the adapter exists; ticking it selects every
                    // row, and unticking it clears every row.
                    if (mAdapter != null) {
                        if (checkBoxSelectAll.isChecked()) {
                            mAdapter.setSelectAll();
                        } else {
                            mAdapter.setCancelAll();
                        }
                    }
                }
            });
            // The spinner stays visible until getCartsFinish hides it.
            mLoading.setVisibility(View.VISIBLE);
            new GetCartsTask(this).executeOnExecutor(
                    Const.LIMITED_TASK_EXECUTOR);
        }
        return rootView;
    }

    /**
     * Disables select-all and settle while the reload runs; getCartsFinish turns them back on in
     * both of its branches.
     */
    public void refresh() {
        checkBoxSelectAll.setEnabled(false);
        mBtnSettleAccounts.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        new GetCartsTask(this).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
    }

    public void getCartsFinish(ArrayList<CartItem> cartItems) {
        // Without an attached activity the result is dropped and no view is updated.
        if (getActivity() != null) {
            mLoading.setVisibility(View.GONE);
            mCartItems = cartItems;
            if (cartItems != null && cartItems.size() > 0) {
                mAdapter = new CartItemAdapter(cartItems, this, imageLoader);
                // Keeps two decimals with at least one integer digit, so 12.5f shows as "12.50"
                // and 0.3f as "0.30", after the yuan sign.
                final DecimalFormat df =  new DecimalFormat( "#0.00");
                mAdapter.setOnTotalPriceChangeListener(new CartItemAdapter.OnSelectedTotalPriceChangeListener() {

                    @Override
                    public void onSelectedTotalPriceChanged(
                            boolean isAllSelected, float selectdTotalPrice) {
                        // The adapter reports whether every row is ticked and the ticked total;
                        // each callback updates both header views.
                        checkBoxSelectAll.setChecked(isAllSelected);
                        tvSelectedTotalPrice.setText(new StringBuilder(getString(R.string.yuanSign)).append(df.format(selectdTotalPrice)).toString());
                    }
                });
                mLvCarts.setAdapter(mAdapter);
                int cartNum = 0;
                float selectdTotalPrice = 0.0f;
                // The first total covers every item, ticked or not, until the adapter's listener
                // replaces it. cartNum sums quantities, so items with num 2 and 3 give a badge of
                // 5. A total price that fails to parse is logged and skipped, so "10.5" and "abc"
                // give 10.50.
                for (int i = 0; i < cartItems.size(); i++) {
                    cartNum += cartItems.get(i).getNum();
                    try {
                        selectdTotalPrice += Float.valueOf(cartItems.get(i).getTotalPrice());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tvSelectedTotalPrice.setText(new StringBuilder(getString(R.string.yuanSign)).append(df.format(selectdTotalPrice)).toString());
                // The badge is updated only when callbacks are attached.
                if (isCallbacksSetup()) {
                    mCallbacks.onCartNumChange(cartNum);
                }
            } else {
                // An empty or null result resets the badge to 0 and empties the list and its total.
                mAdapter = null;
                mLvCarts.setAdapter(null);
                tvSelectedTotalPrice.setText("");
                if (isCallbacksSetup()) {
                    mCallbacks.onCartNumChange(0);
                }
            }
            checkBoxSelectAll.setEnabled(true);
            mBtnSettleAccounts.setEnabled(true);
        }
    }

    /**
     * Stores the customer on the shared ConstB2.b2bUser before settling; the items settled are the
     * list built by the last settle click.
     */
    public void onPromoterSelectCustomer(Customer customer) {
        ConstB2.b2bUser.setSelectedCustomer(customer);
        new SettleCartsTask(getActivity(), mSelectedCartItems)
                .executeOnExecutor(
                        Const.LIMITED_TASK_EXECUTOR);
    }
}

/*
 * Switches the single content area R.id.container between shop screens, keyed by FragmentTag. goTo
 * looks a screen up in the shared static FragmentManager by the tag's string form. When none is
 * found it builds one through newFragment, attaches optional Serializable arguments and commits a
 * replace. back pops the back stack. sFm must be set before either call, or both do nothing.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velreren.mallLib.R;

import java.io.Serializable;

public class B2CTransFragment {

    /**
     * Shared by goTo and back; while it is null both calls return without any effect.
     */
    public static FragmentManager sFm;

    /**
     * Maps each listed tag to a new fragment instance; any other tag yields null, and goTo then
     * commits nothing.
     */
    private static BaseCallbacksFragment newFragment(
            B2BTransFragment.FragmentTag fragmentTag) {
        BaseCallbacksFragment newFragment = null;
        switch (fragmentTag) {
            case LOGIN:
                newFragment = new LoginFragment();
                break;
            case ITEM_DETAIL:
                newFragment = new ItemDetailFragment();
                break;
            case CART:
                newFragment = new CartFragment();
                break;
            case SETTLEMENT:
                newFragment = new SettlementFragment();
                break;
            case ORDER_SUBMIT_RESULT:
                newFragment = new OrderSubmitResultFragment();
                break;
            case HOME_PAGE:
                newFragment = new HomePageFragment();
                break;
            case ORDER_DETAIL:
                newFragment = new OrderDetailFragment();
                break;
            case INBUY_LIST:
                newFragment = new InBuyItemMultiColumnListFragment();
                break;
        }
        return newFragment;
    }

    public static void goTo(B2BTransFragment.FragmentTag fragmentTag,
                            String argumentKey, Serializable argument, boolean isSRLAnim) {
        if (sFm != null) {
            // Tags are stored as the enum's string form, so FragmentTag.CART becomes "CART", the
            // same string given to replace below.
            Fragment transFrament = sFm.findFragmentByTag(String
                    .valueOf(fragmentTag));
            // True when the fragment is reused: it is then added without passing the tag again. A
            // fresh instance for new arguments is added with the tag, so the next goTo finds it.
            boolean lacksTag = false;
            if (transFrament == null) {
                transFrament = newFragment(fragmentTag);
            } else {
                lacksTag = true;
            }
            // A fragment that is already added or visible is left alone, so repeating goTo for the
            // screen already shown does nothing.
            if (transFrament != null && !transFrament.isAdded()
                    && !transFrament.isVisible()) {
                // Arguments are set only when both key and value are given. A fragment that
                // already holds arguments is not changed; a new instance carrying only the new
                // pair takes its place.
                if (argument != null && argumentKey != null) {
                    if (transFrament.getArguments() == null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(argumentKey, argument);
                        transFrament.setArguments(bundle);
                    } else {
                        transFrament = newFragment(fragmentTag);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(argumentKey, argument);
                        transFrament.setArguments(bundle);
                        lacksTag = false;
                    }
                }
                FragmentTransaction ft = sFm.beginTransaction();
                // The isSRLAnim flag drives both the slide animations and the back-stack entry, so
                // only animated moves can be undone by back.
                if (isSRLAnim)
                    ft.setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left, R.anim.slide_in_left,
                            R.anim.slide_out_right);
                if (lacksTag) {
                    ft.replace(R.id.container, transFrament);
                } else {
                    ft.replace(R.id.container, transFrament,
                            String.valueOf(fragmentTag));
                }
                if (isSRLAnim)
                    ft.addToBackStack(String.valueOf(fragmentTag));
                // Example: goTo(CART, null, null, false) with no CART fragment yet builds a
                // CartFragment, replaces the container using tag "CART", adds no animation or
                // back-stack entry, and commits.
                ft.commit();
            }
        }
    }

    public static void back() {
        if (sFm != null) {
            sFm.popBackStack();
        }
    }
}

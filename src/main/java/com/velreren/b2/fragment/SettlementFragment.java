/*
 * Builds the checkout screen from the cart items passed under "settle_list". It embeds a
 * SettlementOptionsFragment, given the same list, into the options container. It also binds the
 * items to a CartItemInSettlementAdapter that receives the total-price view. Tapping the list area
 * opens a drop-down popup holding one view per cart item.
 */
package com.velreren.b2.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velreren.b2.adapter.CartItemInSettlementAdapter;
import com.velreren.b2.entity.CartItem;
import com.velreren.mallLib.R;

import java.util.ArrayList;

public class SettlementFragment extends BaseCallbacksFragment{

  private ArrayList<CartItem> mCartItems;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (null != bundle && bundle.containsKey("settle_list")) {
      mCartItems = (ArrayList<CartItem>) bundle.getSerializable("settle_list");
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View layout = null;
    // Without a parent container no view is created and the child fragment is not added.
    if (container == null) {
      return null;
    }
    layout = inflater.inflate(R.layout.layout_b2_settlement, container, false);
    
    // Hosts implementing B2CCallbacks get the B2C title; any other host gets the padded B2B
    // background on the list area instead.
    if(mCallbacks instanceof B2CCallbacks){
      ((B2CCallbacks)mCallbacks).onTitleChange(R.string.settlementB2C);
    }else{
      layout.findViewById(R.id.llList).setBackgroundResource(R.drawable.bg_b2b7_padding6);
    }

    Bundle b = new Bundle();
    b.putSerializable("settle_list", mCartItems);
    Fragment settlementOptionsFragment = new SettlementOptionsFragment();
    settlementOptionsFragment.setArguments(b);
    FragmentTransaction trans = getFragmentManager().beginTransaction();
    trans.replace(R.id.settlementOptionsContainer, settlementOptionsFragment);
    trans.commit();

    final View llList = layout.findViewById(R.id.llList);
    final TextView tvTotalPrice = (TextView) layout.findViewById(R.id.tvTotalPrice);
    final CartItemInSettlementAdapter adapter =
        new CartItemInSettlementAdapter(this, mCartItems, imageLoader, tvTotalPrice);
    llList.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        View view = inflater.inflate(R.layout.item_b2_popwin_goods_list, null);
        final LinearLayout llCarts = (LinearLayout) view.findViewById(R.id.llCarts);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.d250_dp), LinearLayout.LayoutParams.MATCH_PARENT);
        // Each call passes a null convertView, so the adapter builds a fresh view for every item;
        // each one is d250_dp wide and fills the popup's height.
        for (int i = 0; i < adapter.getCount(); i++) {
          llCarts.addView(adapter.getView(i, null, null), lp);
        }

        PopupWindow popWin = new PopupWindow(view, llList.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background for outside touches and the back key to dismiss it; with
        // focusable and outside-touchable set, tapping elsewhere closes the popup.
        popWin.setBackgroundDrawable(new BitmapDrawable());
        popWin.setFocusable(true);
        popWin.setOutsideTouchable(true);

        popWin.showAsDropDown(llList, 0, 0);
      }
    });

    return layout;
  }


}

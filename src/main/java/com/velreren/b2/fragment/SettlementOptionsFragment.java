/*
 * Collects the delivery address, remarks and payment mode for the cart items passed under
 * "settle_list" and submits the order. onCreateView embeds an AddressListFragment with this
 * fragment as target and the index from setmAddressSelectedPos. The loaded addresses and their
 * adapter come back through onGetAddressFinish, which enables the submit button only when there is
 * at least one address. The click handler branches on the host activity: B2C hosts split the items
 * by supplier and start SubmitB2COrderByUnipayTask, while B2B hosts send the whole list with
 * SubmitB2BOrderByUnipayTask.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velreren.b2.adapter.AddressAdapter;
import com.velreren.b2.entity.Address;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.task.SubmitB2BOrderByUnipayTask;
import com.velreren.b2.task.SubmitB2COrderByUnipayTask;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.util.ArrayList;
import java.util.HashMap;

public class SettlementOptionsFragment extends Fragment {

  private View mLayout;
  private ArrayList<CartItem> mCartItems;
  private int mAddressSelectedPos;

  /**
   * Only affects a view built after the call, since onCreateView copies the value into the address
   * list's "selectedPos" argument.
   */
  public void setmAddressSelectedPos(int mAddressSelectedPos) {
    this.mAddressSelectedPos = mAddressSelectedPos;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (null != bundle && bundle.containsKey("settle_list")) {
      mCartItems = (ArrayList<CartItem>) bundle.getSerializable("settle_list");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // No container means no layout and no address list fragment.
    if (container == null) {
      return null;
    }
    
    mLayout = inflater.inflate(R.layout.layout_b2_settlement_options, container, false);
    if(getActivity() instanceof B2BAgentMallActivity){
      View llRemarks = mLayout.findViewById(R.id.llRemarks);
      View llPayType = mLayout.findViewById(R.id.llPayType);
      llRemarks.setBackgroundResource(R.drawable.bg_b2b7_padding6);
      llPayType.setBackgroundResource(R.drawable.bg_b2b7_padding6);
    }

    AddressListFragment mAddressListFragment = new AddressListFragment();
    mAddressListFragment.setTargetFragment(this, 0);
    Bundle bundle = new Bundle();
    bundle.putInt("selectedPos", mAddressSelectedPos);
    mAddressListFragment.setArguments(bundle);
    FragmentTransaction trans = getFragmentManager().beginTransaction();
    trans.replace(R.id.addresslListContainer, mAddressListFragment);
    trans.commit();

    return mLayout;
  }

  public void onGetAddressFinish(final ArrayList<Address> addresss,
      final AddressAdapter adapter) {
    // With a null or empty list the button keeps the enabled state the layout gives it and gets no
    // click handler.
    if (addresss != null && addresss.size() > 0) {
      final EditText etRemarks = (EditText) mLayout.findViewById(R.id.etRemarks);
      final RadioGroup rgPayMode = (RadioGroup) mLayout.findViewById(R.id.rgPayMode);
      Button btnSubmitOrder = (Button) mLayout.findViewById(R.id.btnSubmitOrder);
      btnSubmitOrder.setEnabled(true);
      btnSubmitOrder.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if(getActivity() instanceof B2CBeautyGoodActivity){
            if (mCartItems != null) {
              // The adapter's checked position indexes into this same address list, so the two
              // must stay in the same order.
              int addressId = addresss.get(adapter.getCheckedPos()).getId();
              String remarks = etRemarks.getText().toString();
              HashMap<String, ArrayList<CartItem>> cartItemMap = groupBySupply();
              int paymodeId = rgPayMode.getCheckedRadioButtonId();
              // Only the Alipay button skips submission; any other checked id, including -1 when
              // nothing is checked, starts the Unipay task.
              if (paymodeId != R.id.rbAlipay) {
                new SubmitB2COrderByUnipayTask(getActivity(), cartItemMap, null, null,
                    addressId, remarks).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
              }
            }
          }else if(getActivity() instanceof B2BAgentMallActivity){
            if (mCartItems != null) {
              // An empty address adapter shows the no-address toast instead of submitting.
              if(adapter.getCount() > 0){
                int addressId = addresss.get(adapter.getCheckedPos()).getId();
                String remarks = etRemarks.getText().toString();
                int paymodeId = rgPayMode.getCheckedRadioButtonId();
                if (paymodeId != R.id.rbAlipay) {
                  new SubmitB2BOrderByUnipayTask(getActivity(), mCartItems,addressId, remarks).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
                }
                
              }else{
                PControler2.makeToast(getActivity(), R.string.noSelectAddress, Toast.LENGTH_LONG);
              }
            }
          }
        }
      });
    }
  }

  /**
   * Groups the cart items by supplier login name.
   */
  private HashMap<String, ArrayList<CartItem>> groupBySupply() {
    // Items keep their cart order within each supplier's list. For example, items from suppliers
    // A, B, A give A mapped to the first and third items and B to the second. Returns null when
    // there are no cart items, and the initial capacity is half the item count.
    HashMap<String, ArrayList<CartItem>> cartItemMap = null;
    if (mCartItems != null) {
      cartItemMap = new HashMap<String, ArrayList<CartItem>>(mCartItems.size() / 2);
      for (int i = 0; i < mCartItems.size(); i++) {
        String supplyLoginName = mCartItems.get(i).getSupplierLoginName();
        ArrayList<CartItem> cartItemList = cartItemMap.get(supplyLoginName);
        if (cartItemList == null) {
          cartItemList = new ArrayList<CartItem>();
          cartItemMap.put(supplyLoginName, cartItemList);
        }
        cartItemList.add(mCartItems.get(i));
      }
    }
    return cartItemMap;
  }

}

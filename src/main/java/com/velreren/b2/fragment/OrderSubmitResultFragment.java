/*
 * Shows the order or orders returned from submitting an order, read from the fragment arguments,
 * in a single list. When the host callbacks are B2C callbacks it also sets the title.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velreren.b2.adapter.OrderSubmitResultAdapter;
import com.velreren.b2.entity.Order;
import com.velreren.mallLib.R;

import java.util.ArrayList;

/**
 * 下单返回结果Fragment，展现下单商品明细
 *
 */
public class OrderSubmitResultFragment extends BaseCallbacksFragment {

	private View mLayout;
	private ArrayList<Order> orders;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			Bundle bundle = getArguments();
			if(bundle.containsKey("order_item")){
				Order order = (Order) bundle.getSerializable("order_item");
				if(order != null){
					// A single order under "order_item" is wrapped in a one-element list so the
					// adapter always gets a list.
					orders = new ArrayList<>(1);
					orders.add(order);
				}
			}
			// "order_list" is read second, so it replaces the single order when both keys are
			// present.
			if(bundle.containsKey("order_list")){
				orders = (ArrayList<Order>) bundle.getSerializable("order_list");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// This fragment's containing frame doesn't exist, so there is
			// no reason to try to create its view hierarchy because it
			// isn't displayed.
			return null;
		}
		if (mCallbacks instanceof B2CCallbacks) {
			((B2CCallbacks) mCallbacks).onTitleChange(R.string.orderResultB2C);
		}

		mLayout = inflater.inflate(R.layout.layout_b2_order_submit_result, container,
				false);
		ListView lvOrderResult = (ListView) mLayout.findViewById(R.id.lvOrderResult);

		// orders stays null when neither key is present, and that null is passed to the adapter as
		// is.
		OrderSubmitResultAdapter adapter = new OrderSubmitResultAdapter(orders, getActivity());
		lvOrderResult.setAdapter(adapter);

		return mLayout;
	}
}

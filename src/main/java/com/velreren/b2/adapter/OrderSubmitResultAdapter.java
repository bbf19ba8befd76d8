/*
 * Lists submitted orders as rows, each showing the order number, a price summary and delete,
 * detail and pay-online buttons. The host activity decides the price text. A B2C beauty-goods
 * screen shows the amount due with postage and disables delete. A B2B agent-mall screen lists the
 * goods total, the monthly-settled price and the amount due, each only when non-empty, and wires
 * delete. Deleting asks for confirmation, then runs a background task given the row's listener,
 * which removes the order from the shared list and refreshes the list. Detail starts a background
 * task, and payment calls the payment helper with the order's identifiers.
 */
package com.velreren.b2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.adapter.listener.OnDeleteListener;
import com.velreren.b2.entity.Order;
import com.velreren.b2.task.DeleteOrderTask;
import com.velreren.b2.task.GetOrderDetailTask;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.velreren.utils.UniPay;

import java.util.ArrayList;

/**
 * 提交过的订单，显示过的订单
 * 
 */
public class OrderSubmitResultAdapter extends BaseAdapter {
	private ArrayList<Order> orders;
	private Context context;

	/**
	 * A null list becomes an empty one, so getView never meets null. A non-null list is used as
	 * is, so removals in onDeleteSucceess also change the caller's list.
	 */
	public OrderSubmitResultAdapter(ArrayList<Order> orders, Context context) {
		if (orders == null) {
			this.orders = new ArrayList<Order>(0);
		} else {
			this.orders = orders;
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the ViewHolder tag; child views are looked up only when a new
		// row is inflated.
		final Order order = orders.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_b2c_order_submit_result, null);
			holder = new ViewHolder();
			holder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tvOrderNo);
			holder.tvTotalPrice = (TextView) convertView
					.findViewById(R.id.tvTotalPrice);
			holder.btnDeleteOrder = (Button) convertView
					.findViewById(R.id.btnDeleteOrder);
			holder.btnOrderDetail = (Button) convertView
					.findViewById(R.id.btnOrderDetail);
			holder.btnPayOnline = (Button) convertView
					.findViewById(R.id.btnPayOnline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvOrderNo.setText(new StringBuilder(context
				.getString(R.string.orderNo_)).append(order.getOrderNo())
				.toString());

		String priceDesc = null, yuanSign = context.getString(R.string.yuanSign);
		// For a total of 100 and postage of 10, the text is the should-pay label, the yuan sign
		// and 100, then in brackets the includes-postage label, the yuan sign and 10.
		if (context instanceof B2CBeautyGoodActivity) {
			priceDesc = new StringBuilder(context
					.getString(R.string.shouldPay)).append(yuanSign)
					.append(order.getTotalPrice()).toString();
			String postage = "(" + context.getString(R.string.includePostage)
					+ yuanSign + order.getPostage() + ")";
			holder.tvTotalPrice.setText(new StringBuilder(priceDesc)
					.append(postage).toString());
			holder.btnDeleteOrder.setEnabled(false);
		} else if (context instanceof B2BAgentMallActivity) {
			// Starts empty, and each non-empty part is appended. The second and third parts are
			// preceded by a newline, so when only the amount due is set the text begins with a
			// newline.
			priceDesc = "";
			if (PControler2.isNotEmpty(order.getOriginalPrice())) {
				priceDesc = new StringBuilder(priceDesc).append(
						context.getString(R.string.totalGoodsPrice_)).append(
						order.getOriginalPrice()).toString();
			}

			if (PControler2.isNotEmpty(order.getYueJiePrice())) {
				priceDesc = new StringBuilder(priceDesc).append("\n").append(
						context.getString(R.string.yuejiePrice_)).append(
						order.getYueJiePrice()).toString();
			}
			if (PControler2.isNotEmpty(order.getTotalPrice())) {
				priceDesc = new StringBuilder(priceDesc).append("\n").append(
						context.getString(R.string.shouldPayPrice_)).append(
						order.getTotalPrice()).toString();
			}
			holder.tvTotalPrice.setText(priceDesc);
			// The listener gets the order id and the row position as its two values.
			holder.btnDeleteOrder
					.setOnClickListener(new OnDeleteOrderListener(order
							.getOrderId(), position));
		}
		holder.btnOrderDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on the shared limited executor, with the order number, id and
				// monthly-settlement flag.
				new GetOrderDetailTask(context, order.getOrderNo(), order.getOrderId(),
						order.isSettledMonthly()).executeOnExecutor(
						Const.LIMITED_TASK_EXECUTOR);

			}
		});
		holder.btnPayOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UniPay.toPay(context, order.getOrderId(), order.getOrderNo(),
						order.getTn());
			}
		});
		return convertView;
	}

	/**
	 * Handles one order's delete: the click asks for confirmation, the task deletes, and the
	 * result callbacks update the list or show an alert.
	 */
	public class OnDeleteOrderListener implements OnDeleteListener {
		private int id, position;

		/**
		 * Expects at least two values, with the order id first and the row position second; fewer
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public OnDeleteOrderListener(int... params) {
			id = params[0];
			position = params[1];
		}

		@Override
		public void onClick(View v) {
			AlertUtils.showAlert(context, R.string.isConfirmDeleteOrder,
					R.string.hint, R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The listener itself is given to the task so the result can come back
							// to this row; the order id is passed as the task's single string
							// parameter.
							new DeleteOrderTask(context,
									OnDeleteOrderListener.this)
									.executeOnExecutor(
											Const.LIMITED_TASK_EXECUTOR,
											String.valueOf(id));
						}
					}, R.string.cancel, null);
		}

		@Override
		public void onDeleteSucceess() {
			// Removes the order by its id: an earlier delete may have moved its row since the bind.
			for (int i = 0; i < orders.size(); i++) {
				if (orders.get(i).getOrderId() == id) {
					orders.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void onDeleteFail(String msg) {
			// Shows the task's message in an alert together with the delete-failed string.
			AlertUtils.showAlert(context, msg, R.string.deleteFail);
		}
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView tvOrderNo;
		public TextView tvTotalPrice;
		public Button btnDeleteOrder, btnOrderDetail, btnPayOnline;
	}
}

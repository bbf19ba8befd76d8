/*
 * Binds orders to recycled rows showing the order number, a status label, the creation time, the
 * total price and one thumbnail row per cart item. setupStatuName turns the numeric status into a
 * label and decides whether the pay and delete buttons are enabled. Pay starts UpdateTnToPayTask,
 * and the detail button starts GetOrderDetailTask. Delete shows a confirmation dialog, then runs
 * DeleteOrderTask with an OnDeleteOrderListener, whose success callback removes the order from
 * mOrders by id and refreshes the list. Thumbnail taps open a promotion or an item detail page,
 * depending on the cart item.
 */
package com.velreren.b2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.OnDeleteListener;
import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.task.DeleteOrderTask;
import com.velreren.b2.task.GetItemDetailTask;
import com.velreren.b2.task.GetOrderDetailTask;
import com.velreren.b2.task.GetPromotionDetailTask;
import com.velreren.b2.task.UpdateTnToPayTask;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class B2BOrderAdapter extends BaseOrderAdapter {

	/**
	 * Null after setOrders(null) is tolerated by getCount and addOrders, which then show nothing
	 * and skip the append.
	 */
	private ArrayList<Order> mOrders;

	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private LayoutInflater mInflater;

	public B2BOrderAdapter(Context context, LayoutInflater inflater,
			ArrayList<Order> orders, ImageLoader imageLoader) {
		super();
		if (orders == null) {
			this.mOrders = new ArrayList<Order>(0);
		} else {
			this.mOrders = orders;
		}
		this.mContext = context;
		this.mImageLoader = imageLoader;
		this.mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.mInflater = inflater;
	}

	@Override
	public void addOrders(ArrayList<Order> orders) {
		if (mOrders != null) {
			mOrders.addAll(orders);
		}
		notifyDataSetChanged();
	}

	@Override
	public void setOrders(ArrayList<Order> orders) {
		mOrders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mOrders == null) ? 0 : mOrders.size();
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
		final Order order = mOrders.get(position);
		ArrayList<CartItem> cartItems = order.getCartItems();
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_b2b_order_list, null);
			holder = new ViewHolder();
			holder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tvOrderNo);
			holder.btnAddReview = (TextView) convertView
					.findViewById(R.id.btnAddReview);
			holder.tvPay = (TextView) convertView.findViewById(R.id.tvPay);
			holder.llImgs = (LinearLayout) convertView
					.findViewById(R.id.llImgs);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tvCreateTime);
			holder.tvTotalPrice = (TextView) convertView
					.findViewById(R.id.tvTotalPrice);
			holder.btnOrderDetail = (TextView) convertView
					.findViewById(R.id.btnOrderDetail);
			holder.btnDeleteOrder = (TextView) convertView
					.findViewById(R.id.btnDeleteOrder);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvOrderNo.setText(mContext.getString(R.string.orderNo_)
				+ order.getOrderNo());
		// Sets both the label and the enabled state and click handlers of the pay and delete
		// buttons for this order.
		setupStatuName(order, position, holder.tvPay, holder.btnDeleteOrder);

		holder.tvCreateTime.setText(mContext
				.getString(R.string.createOrderTime) + order.getCreateTime());
		if (order.isSettledMonthly()) {
			holder.tvTotalPrice.setText(mContext
					.getString(R.string.shouldPayPrice_) + order.getTotalPrice());
		} else {

			// Only the text from the last occurrence of the yuanSign string to the end is
			// coloured, so that string must appear in the price text, or lastIndexOf yields -1.
			String priceDesc = mContext.getString(R.string.shouldPayPrice_)
					+ order.getTotalPrice();
			Spannable sText = new SpannableString(priceDesc);
			sText.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.zihongse)),
					priceDesc.lastIndexOf(mContext.getString(R.string.yuanSign)),
					priceDesc.length(), 0);
			holder.tvTotalPrice.setText(sText);
		}

		// The status is compared as text, and the review button appears only when the context is a
		// B2CBeautyGoodActivity.
		if ("3".equals(order.getStatus()) && mContext instanceof B2CBeautyGoodActivity) {
			holder.btnAddReview.setVisibility(View.VISIBLE);
			holder.btnAddReview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PControler2.makeToast(mContext, "btnAddReview", Toast.LENGTH_LONG);
				}
			});
		} else {
			holder.btnAddReview.setVisibility(View.GONE);
		}
		holder.btnOrderDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetOrderDetailTask(mContext,
						order.getOrderNo(), order.getOrderId(),
						order.isSettledMonthly()).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			}
		});

		// A recycled row still holds the previous order's thumbnails, so they are cleared and one
		// fresh child is inflated per cart item.
		holder.llImgs.removeAllViews();
		if (cartItems != null && cartItems.size() > 0) {
			LinearLayout ll = null;
			for (int i = 0; i < cartItems.size(); i++) {
				ll = (LinearLayout) mInflater.inflate(
						R.layout.item_b2c_order_list_cart, null);
				holder.llImgs.addView(ll);
			}
		}
		// The child count equals cartItems.size(); when cartItems is null or empty no children
		// were added, so cartItems.get is never reached.
		for (int i = 0; i < holder.llImgs.getChildCount(); i++) {
			final CartItem cartItem = cartItems.get(i);

			LinearLayout lChild = (LinearLayout) holder.llImgs.getChildAt(i);

			String imgUrl = cartItem.getImgUrl();
			ImageView iv = (ImageView) lChild.findViewById(R.id.ivImg);
			if (PControler2.isNotEmpty(imgUrl)) {
				mImageLoader.displayImage(imgUrl, iv, mOptions);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cartItem.isPromotion()) {
						new GetPromotionDetailTask(
								mContext, cartItem.getProductId(),
								B2BTransFragment.FragmentTag.HOME_PAGE).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
					} else {
						new GetItemDetailTask(
								mContext, cartItem.getProductId(),
								B2BTransFragment.FragmentTag.HOME_PAGE).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
					}
				}
			});

			TextView tv = (TextView) lChild.findViewById(R.id.tvName);
			// The name is shown only for a single-item order; with several items the row shows
			// thumbnails alone.
			if (cartItems.size() == 1) {
				if (tv.getVisibility() == View.GONE) {
					tv.setVisibility(View.VISIBLE);
				}
				// Full-width commas are stripped only to test for emptiness; a colour of just "，"
				// shows the bare name, otherwise the original colour text is shown in brackets.
				String color = cartItem.getColor().replace("，", "");
				if (PControler2.isEmpty(color)) {
					tv.setText(cartItem.getName());
				} else {
					tv.setText(cartItem.getName() + "（" + cartItem.getColor()
							+ "）");
				}
			} else {
				if (tv.getVisibility() == View.VISIBLE) {
					tv.setVisibility(View.GONE);
				}
			}
			// This label is only ever made visible here; because each child was freshly inflated,
			// non-monthly items keep the layout's default visibility.
			if (cartItem instanceof B2BCartItem) {
				if (((B2BCartItem) cartItem).isSettledMonthly()) {
					lChild.findViewById(R.id.tvSettledMonthly).setVisibility(
							View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	/**
	 * Statuses 1 to 5 get their own label and disable both buttons. Any other number is treated as
	 * awaiting payment: delete is enabled, and pay is enabled unless the total is exactly "0" or
	 * "0.0".
	 */
	private void setupStatuName(final Order order, final int position,
			TextView tvPay, TextView btnDeleteOrder) {
		// A null or non-numeric status lands in the catch. The label is blanked and both buttons
		// are disabled, so a reused view cannot pay or delete the order it showed before.
		try {
			int statuNameId;
			switch (Integer.valueOf(order.getStatus())) {
			case 1:
				statuNameId = R.string.havePaid;
				tvPay.setEnabled(false);
				btnDeleteOrder.setEnabled(false);
				break;
			case 2:
				statuNameId = R.string.haveDeliverid;
				tvPay.setEnabled(false);
				btnDeleteOrder.setEnabled(false);
				break;
			case 3:
				statuNameId = R.string.haveReceipted;
				tvPay.setEnabled(false);
				btnDeleteOrder.setEnabled(false);
				break;
			case 4:
				statuNameId = R.string.haveSettled;
				tvPay.setEnabled(false);
				btnDeleteOrder.setEnabled(false);
				break;
			case 5:
				statuNameId = R.string.applyRefund;
				tvPay.setEnabled(false);
				btnDeleteOrder.setEnabled(false);
				break;
			default:
				statuNameId = R.string.waitPay;
				// The check is on the price string, so a total of "0.00" does not match and pay
				// stays enabled.
				if ("0".equals(order.getTotalPrice())
						|| "0.0".equals(order.getTotalPrice())) {
					tvPay.setEnabled(false);
				} else {

					tvPay.setEnabled(true);
					tvPay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new UpdateTnToPayTask(
									mContext, order.getOrderId()).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
						}
					});
				}
				btnDeleteOrder.setEnabled(true);
				// The order id and the row position become params[0] and params[1] of the
				// listener.
				btnDeleteOrder.setOnClickListener(new OnDeleteOrderListener(
						order.getOrderId(), position));

				break;
			}
			tvPay.setText(mContext.getString(statuNameId));
		} catch (Exception e) {
			tvPay.setText("");
			tvPay.setEnabled(false);
			btnDeleteOrder.setEnabled(false);
		}
	}

	private class ViewHolder {
		public TextView tvOrderNo, tvPay, tvCreateTime, tvTotalPrice,
				btnOrderDetail, btnDeleteOrder, btnAddReview;
		public LinearLayout llImgs;
	}

	/**
	 * Handles one order's delete click and the result of its delete task; the varargs constructor
	 * needs at least two values, the id first.
	 */
	public class OnDeleteOrderListener implements OnDeleteListener {
		private int id, position;

		public OnDeleteOrderListener(int... params) {
			id = params[0];
			position = params[1];
		}

		@Override
		public void onClick(View v) {
			AlertUtils.showAlert(mContext, R.string.isConfirmDeleteOrder,
					R.string.hint, R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The task receives the listener itself and the order id as a string.
							new DeleteOrderTask(mContext,
									OnDeleteOrderListener.this)
									.executeOnExecutor(
											Const.LIMITED_TASK_EXECUTOR,
											String.valueOf(id));
						}
					}, R.string.cancel, null);
		}

		@Override
		public void onDeleteSucceess() {
			// The list may have been replaced or reordered since the bind, so the order is found by
			// its id.
			for (int i = 0; i < mOrders.size(); i++) {
				// Removes only the first order whose id matches, then stops; if none matches the
				// list is unchanged but still refreshed.
				if (mOrders.get(i).getOrderId() == id) {
					mOrders.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void onDeleteFail(String msg) {
			// The failure message from the task is shown with the deleteFail string.
			AlertUtils.showAlert(mContext, msg, R.string.deleteFail);
		}
	}
}

/*
 * Renders a list of orders as rows of item_b2c_order_list and recycles each row through a
 * ViewHolder kept in the view's tag. Each bind sets the order number, a status label from the
 * order_tags array, the price line and a strip of product thumbnails, one per cart item. Pay,
 * review, confirm-receipt and refund controls are shown or enabled by the order's status code.
 * Clicks start payment through UniPay or background tasks on Const.LIMITED_TASK_EXECUTOR. The
 * monthly-settlement flag given at construction is passed to the order-detail task and changes the
 * price suffix.
 */
package com.velreren.b2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.task.ConfirmReceiptTask;
import com.velreren.b2.task.GetItemDetailTask;
import com.velreren.b2.task.GetOrderDetailTask;
import com.velreren.b2.task.GetPromotionDetailTask;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.velreren.utils.UniPay;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class B2COrderAdapter extends BaseOrderAdapter {

	/**
	 * Backing list: the constructor substitutes an empty list for null, while setOrders stores
	 * whatever it is given.
	 */
	private ArrayList<Order> mOrders;
	private Context mContext;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private String[] mStatus;
	private LayoutInflater mInflater;
	/**
	 * Stays false unless the five-argument constructor is used.
	 */
	private boolean isOrderSettledMonthly;

	public B2COrderAdapter(Context context, LayoutInflater inflater, ArrayList<Order> data, ImageLoader imageLoader,
			boolean isOrderSettledMonthly) {
		// Runs the four-argument constructor first so every other field is set before the flag is
		// recorded.
		this(context, inflater, data, imageLoader);
		this.isOrderSettledMonthly = isOrderSettledMonthly;
	}

	public B2COrderAdapter(Context context, LayoutInflater inflater, ArrayList<Order> data, ImageLoader imageLoader) {
		if (null == data) {
			this.mOrders = new ArrayList<Order>(0);
		} else {
			this.mOrders = data;
		}

		this.mContext = context;
		this.mImageLoader = imageLoader;
		// Thumbnails are cached in memory and on disk and decoded as RGB_565, which uses half the
		// bytes per pixel of ARGB_8888.
		this.mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// getStatuName indexes this array with the status code plus one.
		mStatus = context.getResources().getStringArray(R.array.order_tags);
		mInflater = inflater;
	}

	@Override
	public void addOrders(ArrayList<Order> orders) {
		if (null != mOrders) {
			mOrders.addAll(orders);
		}
		notifyDataSetChanged();
	}

	@Override
	public void setOrders(ArrayList<Order> orders) {
		// Keeps the caller's list reference rather than a copy.
		this.mOrders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (null == mOrders) ? 0 : mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Order at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Order order = mOrders.get(position);
		final ArrayList<CartItem> cartItems = order.getCartItems();
		// Zero when the order has no cart list; this count drives how many thumbnail rows are
		// built and whether the product name is shown.
		int total = (null == cartItems) ? 0 : cartItems.size();
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_b2c_order_list, null);
			holder = new ViewHolder();
			holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
			holder.btnAddReview = (TextView) convertView.findViewById(R.id.btnAddReview);
			holder.tvStatu = (TextView) convertView.findViewById(R.id.tvStatu);
			holder.btnPay = (TextView) convertView.findViewById(R.id.btnPay);
			holder.llImgs = (LinearLayout) convertView.findViewById(R.id.llImgs);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
			holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tvTotalPrice);
			holder.btnConfirmReceipt = (Button) convertView.findViewById(R.id.btnConfirmReceipt);
			holder.btnOrderDetail = (Button) convertView.findViewById(R.id.btnOrderDetail);
			holder.btnApplyRefund = (Button) convertView.findViewById(R.id.btnApplyRefund);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvOrderNo.setText(mContext.getString(R.string.orderNo_) + order.getOrderNo());
		holder.tvStatu.setText(getStatuName(order.getStatus()));
		// Status "0" means unpaid: the pay button appears only when the price string is not
		// exactly "0" or "0.0", so "0.00" would still show it.
		if ("0".equals(order.getStatus())) {
			if ("0".equals(order.getTotalPrice()) || "0.0".equals(order.getTotalPrice())) {
				holder.btnPay.setVisibility(View.GONE);
			} else {
				holder.btnPay.setVisibility(View.VISIBLE);
				holder.btnPay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UniPay.toPay(mContext, order.getOrderId(), order.getOrderNo(), order.getTn());
					}
				});
			}
		} else {
			holder.btnPay.setVisibility(View.GONE);
		}

		holder.tvCreateTime.setText(mContext.getString(R.string.createOrderTime) + order.getCreateTime());
		// Suffix after the total: in B2CBeautyGoodActivity with postage 10 it becomes "(" +
		// includePostage + yuanSign + "10)". In B2BAgentMallActivity it is the exclusion note
		// unless the order is settled monthly, and in any other context it is empty.
		String postage="";
		if(mContext instanceof B2CBeautyGoodActivity){//邮费
			postage = "(" + mContext.getString(R.string.includePostage) + mContext.getString(R.string.yuanSign) + order.getPostage() + ")";
		}else if(mContext instanceof B2BAgentMallActivity){
			if(!isOrderSettledMonthly){//月结不含货款
				postage = "(" + mContext.getString(R.string.excludeGoodsSettledMonthly)  + ")";
			}
		}
		holder.tvTotalPrice.setText(PControler2.getZiHongSeText(mContext.getString(R.string.totalPrice) + order.getTotalPrice() + " ", postage,	""));

		// Review appears only for status "3" inside B2CBeautyGoodActivity, and its click only
		// shows a toast.
		if ("3".equals(order.getStatus()) && mContext instanceof B2CBeautyGoodActivity) {// 评价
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

		// Status "2" allows confirming receipt; the listener hands the task this row's order and
		// button.
		if ("2".equals(order.getStatus())) {// 确认收货状态
			holder.btnConfirmReceipt.setEnabled(true);
			holder.btnConfirmReceipt.setOnClickListener(new OnConfirmReceiptClickListener(order, holder.btnConfirmReceipt));
		} else {
			// Disabling matters because a recycled row still carries the listener of an earlier
			// order, and a disabled button fires no clicks.
			holder.btnConfirmReceipt.setEnabled(false);
		}

		// Rebuilt on every bind so the click uses the order now shown in this row.
		holder.btnOrderDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetOrderDetailTask(mContext, order.getOrderNo(), order.getOrderId(),isOrderSettledMonthly).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			}
		});

		// Refund is enabled only for status "3", and its click only shows a fixed toast.
		if ("3".equals(order.getStatus())) {
			holder.btnApplyRefund.setEnabled(true);
			holder.btnApplyRefund.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PControler2.makeToast(mContext, "暂时未开通退货功能", Toast.LENGTH_LONG);
				}
			});
		} else {
			holder.btnApplyRefund.setEnabled(false);
		}
		// Clears thumbnails left in a recycled row, then inflates one child per cart item, so the
		// child count equals total.
		holder.llImgs.removeAllViews();
		if (total > 0) {
			for (int i = 0; i < total; i++) {
				LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.item_b2c_order_list_cart, null);
				holder.llImgs.addView(ll);
			}
		}
		for (int i = 0; i < holder.llImgs.getChildCount(); i++) {
			// Child i is paired with cart item i.
			final CartItem cartItem = cartItems.get(i);
			LinearLayout ll = (LinearLayout) holder.llImgs.getChildAt(i);
			String imgUrl = cartItem.getImgUrl();
			ImageView iv = (ImageView) ll.findViewById(R.id.ivImg);
			// An empty URL skips loading and leaves the view as it is.
			if (!PControler2.isEmpty(imgUrl)) {
				mImageLoader.displayImage(imgUrl, iv, mOptions);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Promotion items open the promotion detail and others the item detail, both
					// targeting the HOME_PAGE fragment tag.
					if (cartItem.isPromotion()) {// 是优惠商品
						new GetPromotionDetailTask(mContext, cartItem.getProductId(), B2BTransFragment.FragmentTag.HOME_PAGE).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
					} else {
						new GetItemDetailTask(mContext, cartItem.getProductId(), B2BTransFragment.FragmentTag.HOME_PAGE).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
					}
				}
			});
			TextView tv = (TextView) ll.findViewById(R.id.tvName);
			// With one item the name plus the first item's colour is shown; with two or more the
			// name is hidden.
			if (total == 1) {// 只有一件产品时显示产品名
				if (tv.getVisibility() == View.GONE) {
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(cartItem.getName() + "  " + cartItems.get(0).getColor());
			} else {
				if (tv.getVisibility() == View.VISIBLE) {
					tv.setVisibility(View.GONE);
				}
			}

			// The monthly-settled label is shown only for B2BCartItem entries whose flag is set.
			if(cartItem instanceof B2BCartItem){
				if(((B2BCartItem) cartItem).isSettledMonthly()){//是月结的产品
					ll.findViewById(R.id.tvSettledMonthly).setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Found once per inflated row and stored as the view tag so reuse skips the findViewById
	 * calls.
	 */
	private class ViewHolder {
		public TextView tvOrderNo;
		public TextView btnAddReview;
		public TextView tvStatu;
		public TextView btnPay;
		public LinearLayout llImgs;
		public TextView tvCreateTime;
		public TextView tvTotalPrice;
		public Button btnConfirmReceipt;
		public Button btnOrderDetail;
		public Button btnApplyRefund;
	}

	/**
	 * Holds the order and button of the row that was bound and starts ConfirmReceiptTask with them
	 * when clicked.
	 */
	class OnConfirmReceiptClickListener implements View.OnClickListener {

		private Order order;
		private Button btnConfirmReceipt;

		public OnConfirmReceiptClickListener(Order order, Button btnConfirmReceipt) {
			this.order = order;
			this.btnConfirmReceipt = btnConfirmReceipt;
		}

		@Override
		public void onClick(View v) {
			new ConfirmReceiptTask(mContext, order, btnConfirmReceipt).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
		}

	}

	/**
	 * Adds one to the numeric status to index mStatus. For example, "2" gives mStatus[3], and "-1"
	 * gives 0, which is remapped to mStatus[5]. A null or non-numeric status, or an index beyond
	 * the array, is caught and returns an empty string.
	 */
	private String getStatuName(String status) {
		String string = "";
		try {
			int key = Integer.valueOf(status) + 1;
			if (key == 0) {// status 为 -1 时使用第 5 个标签
				key = 5;
			}
			string = mContext.getString(R.string.status) + mStatus[key];
		} catch (Exception e) {
		}
		return string;
	}
}

/*
 * Shows the details of one order passed in the fragment arguments, and picks one of two layouts by
 * the type of the attached callbacks. The B2B path builds a floating-group expandable list. Its
 * header holds the order number, time, prices and a status button, its footer holds the delivery
 * address with optional express tracking, and an adapter supplies the items. The B2C path fills a
 * fixed layout, inflates one row per cart item, and looks up the status name in parallel resource
 * arrays. onCreate must run before onCreateView, because it reads mOrder and builds the image
 * options both layouts use.
 */
package com.velreren.b2.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.b2.adapter.B2BOrderDetailExpandableListAdapter;
import com.velreren.b2.entity.Address;
import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.task.ConfirmReceiptTask;
import com.velreren.b2.task.UpdateTnToPayTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URLEncoder;
import java.util.ArrayList;

public class OrderDetailFragment extends BaseCallbacksFragment {
	/**
	 * Read from the "order_item" argument and left null when that key is absent; only the B2C
	 * layout checks it for null.
	 */
	private Order mOrder;
	public DisplayImageOptions options;
	/**
	 * mSTATUS holds status codes and mSTATUS_NAME their display names; getStatusNameIndex finds a
	 * code in the first and uses that index in the second, so both arrays must keep the same order
	 * and length.
	 */
	private String[] mSTATUS,mSTATUS_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null && b.containsKey("order_item")) {
			mOrder = (Order) b.getSerializable("order_item");
		}
		
		// Shared by the B2C rows and handed to the B2B adapter: memory and disk caching,
		// power-of-two downsampling and RGB_565 keep bitmap memory low, and the stub drawable
		// shows while loading.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageForEmptyUri(R.drawable.image_for_empty_url)
		.showImageOnLoading(R.drawable.stub_image_150_150).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container there is nothing to attach to, so the fragment returns no view.
		if (container == null) {
			return null;
		}
		// The arrays are loaded lazily and only once, so a re-created view reuses them.
		if(mSTATUS == null){
			mSTATUS = getResources().getStringArray(R.array.order_status);
		}
		
		if(mSTATUS_NAME == null){
			mSTATUS_NAME = getResources().getStringArray(R.array.order_tags);
		}
		// Any callbacks that are not B2CCallbacks get the B2B layout.
		if(mCallbacks instanceof B2CCallbacks){
			return setupB2CLayout(inflater, container);
		}
		
		return setupB2BLayout(inflater, container);
	}
	
	private View setupB2BLayout(LayoutInflater inflater, ViewGroup container){
		View root = inflater.inflate(R.layout.layout_b2b_order_detail, container, false);
		FloatingGroupExpandableListView fgeList = (FloatingGroupExpandableListView)root.findViewById(R.id.fgeList);
		/**
		 * 添加头部的View
		 */
		View header = inflater.inflate(R.layout.item_b2b_order_detail_header, null);
		
		TextView tvOrderNo = (TextView) header.findViewById(R.id.tvOrderNo);
		tvOrderNo.setText(getString(R.string.orderNo_) + mOrder.getOrderNo());
		
		TextView tvCreateTime = (TextView) header.findViewById(R.id.tvCreateTime);
		tvCreateTime.setText(getString(R.string.createOrderTime) + mOrder.getCreateTime());
		
		TextView tvTotalPrice = (TextView) header.findViewById(R.id.tvTotalPrice);
		// Monthly-settled orders show only the payable amount; other orders build up to three
		// lines from whichever prices are non-empty.
		if(mOrder.isSettledMonthly()){
			tvTotalPrice.setText(getString(R.string.shouldPayPrice_) + mOrder.getTotalPrice());
		}else{
			String totPricDesc = "";
			
			if(PControler2.isNotEmpty(mOrder.getOriginalPrice())){
				totPricDesc = totPricDesc + getString(R.string.totalGoodsPrice_) + mOrder.getOriginalPrice() + "\n";
			}
			
			if(PControler2.isNotEmpty(mOrder.getYueJiePrice())){
				totPricDesc = totPricDesc + getString(R.string.yuejiePrice_) + mOrder.getYueJiePrice() + "\n";
			}
			
			if(PControler2.isNotEmpty(mOrder.getTotalPrice())){
				totPricDesc = totPricDesc + getString(R.string.shouldPayPrice_) + mOrder.getTotalPrice();
			}
			
			// The colour span runs from the last newline to the end. For example, with original
			// and payable prices the text is "goods total…\nshould pay…", so only the payable line
			// is coloured. A single line has no newline and is set as plain text.
			if(totPricDesc.contains("\n")){
				Spannable sText = new SpannableString(totPricDesc);
				sText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zihongse)), totPricDesc.lastIndexOf("\n"),totPricDesc.length(), 0);
				tvTotalPrice.setText(sText);
			}else{
				tvTotalPrice.setText(totPricDesc);
			}
		}
		
		TextView tvPay = (TextView) header.findViewById(R.id.tvPay);
		// Sets the button's text, enabled state and click action from the order status.
		setupStatuName(mOrder, tvPay);
		
		/**
		 * 添加尾部的View
		 */
		View footer = inflater.inflate(R.layout.item_b2b_order_detail_footer, null);
		TextView tvAddress = (TextView) footer.findViewById(R.id.tvAddress);
		Address address = mOrder.getAddress();
		if(address != null){
			String text = "";
			text = text + "收件人：" + address.getConsignee();
			text = text + "\n收件地址：" + address.getProvince() + address.getCity() + address.getCounty() + address.getStreet();
			text = text + "\n邮政编码：" + address.getPostalCode();
			text = text + "\n联系电话：" + address.getPhone();
			text = text + "\n固定电话：" + address.getLineTel();
			
			// Only in this mode are express details listed; the tracking web view is shown only
			// when both the express name and number are non-empty, and both are URL-encoded before
			// being put in the query.
			if(ConstB2.isB2BUBuy){
				String expressName = address.getExpressName();
				String expressNo = address.getExpressNo();
				text = text + "\n快递名称：" + expressName;
				text = text + "\n快递单号：" + expressNo;
				text = text + "\n发货时间：" + address.getDeliveryTime();
				if(PControler2.isNotEmpty(expressName) && PControler2.isNotEmpty(expressNo)){
					WebView wvDelivery = (WebView) footer.findViewById(R.id.wvExpress);
					wvDelivery.setVisibility(View.VISIBLE);
					String url = "http://shop-query.example/json/index.aspx?aim=getpostinfor&name=" + URLEncoder.encode(expressName) + "&number=" + URLEncoder.encode(expressNo);
					wvDelivery.loadUrl(url);
				}
				
			}
			tvAddress.setText(text);
		}
		
		// Header and footer are added before setAdapter, as older ListView versions require.
		fgeList.addHeaderView(header);
		fgeList.addFooterView(footer);
		
		B2BOrderDetailExpandableListAdapter adapter = new B2BOrderDetailExpandableListAdapter(this, inflater, mOrder, imageLoader, options);
		// The floating-group list takes the wrapper, not the plain expandable adapter.
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		fgeList.setAdapter(wrapperAdapter);
		
		// Expand all the Groups
		for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
			// Every group is expanded up front so all items show without tapping; the count comes
			// from the wrapper that the list actually uses.
			fgeList.expandGroup(i);
		}
		return root;
	}

	/**
	 * Maps the numeric status to the button label. Codes 1, 3, 4 and 5 always disable the button.
	 * Code 2 becomes a confirm-receipt action only when isB2BUBuy is set, and any other code is
	 * treated as waiting for payment.
	 */
	private void setupStatuName( final Order order ,final TextView tvPay) {
		try {
			// A null or non-numeric status throws here, and the catch below shows the error text.
			int statusCode = Integer.valueOf(order.getStatus());
			int statusTextId;
			String settledMonthly ="",statusLabel = getString(R.string.status);
			switch (statusCode) {
			case 1: { // 已付款
				
				if(ConstB2.isB2BUBuy){
					statusTextId = R.string.havePaid_waitDelivery;
				}else{
					statusTextId = R.string.havePaid;
				}
				
				tvPay.setEnabled(false);
				break;
			}
			case 2: { // 已发货，待确认收货
				
				if(ConstB2.isB2BUBuy){
					statusLabel = "";
					statusTextId = R.string.confirmReceipt;
					tvPay.setEnabled(true);
					tvPay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Asks for confirmation first; only the "yes" button starts
							// ConfirmReceiptTask, which gets the order and this button, and "no"
							// has no listener.
							AlertUtils.showAlert(getActivity(), R.string.confirmReceiptOrNot, R.string.confirmReceipt, R.string.yes, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ConfirmReceiptTask confrimTask = new ConfirmReceiptTask(getActivity(), order, tvPay);
									// Runs on the shared limited executor instead of the default
									// serial one.
									confrimTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new Void[]{});
								}
							}, R.string.no,null);
						}
					});
				}else{
					statusTextId = R.string.haveDeliverid;
					tvPay.setEnabled(false);
				}
				
				break;
			}
			case 3: {// 已收货
				statusTextId = R.string.haveReceipted;
				tvPay.setEnabled(false);
				break;
			}
			case 4: {// 已结算
				statusTextId = R.string.haveSettled;
				tvPay.setEnabled(false);
				break;
			}
			case 5: {// 申请退货
				statusTextId = R.string.applyRefund;
				tvPay.setEnabled(false);
				break;
			}
			// Catches 0, negative and any unknown codes as waiting for payment.
			default:{ // 待付款，总价为0时不可支付
				statusTextId = R.string.waitPay;
				
				// A zero total is recognised only as the exact strings "0" or "0.0". For example,
				// "0.0" disables the button and, outside isB2BUBuy, appends the monthly-settlement
				// note in brackets.
				if("0".equals(order.getTotalPrice()) || "0.0".equals(order.getTotalPrice())){
					if(ConstB2.isB2BUBuy){
						settledMonthly = "";
					}else{
						settledMonthly = "("+getString(R.string.settleMonthly)+")";
					}
					
					tvPay.setEnabled(false);
				}else{
					statusLabel = "";
					tvPay.setEnabled(true);
					tvPay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only the order id is passed to the payment task.
							UpdateTnToPayTask sPayTask = new UpdateTnToPayTask(getActivity(), order.getOrderId());
							sPayTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new Void[]{});
						}
					});
				}
			}
			}
			
			// statusLabel is cleared in the clickable branches so the button shows only the action
			// text, without the status prefix.
			tvPay.setText(statusLabel+getString(statusTextId)+settledMonthly);
		} catch (Exception e) {
			// Any failure, not just parsing, leaves a disabled button with the error text.
			e.printStackTrace();
			tvPay.setText(R.string.error);
			tvPay.setEnabled(false);
		}
	}

	private View setupB2CLayout(LayoutInflater inflater, ViewGroup container){
		View root = inflater.inflate(R.layout.layout_b2c_order_detail, container,
				false);
		// With no order the bare layout is returned unfilled.
		if(mOrder == null){
			return root;
		}
		
		TextView tvOrderNo = (TextView) root.findViewById(R.id.tvOrderNo);
		TextView tvStatus = (TextView) root.findViewById(R.id.tvStatus);
		LinearLayout llItems = (LinearLayout) root.findViewById(R.id.llItems);
		TextView tvTotalPrice = (TextView) root.findViewById(R.id.tvTotalPrice);
		TextView tvPostage = (TextView) root.findViewById(R.id.tvPostage);
		TextView tvAddress = (TextView) root.findViewById(R.id.tvAddress);
		WebView wvDelivery = (WebView) root.findViewById(R.id.wvExpress);
		
		tvOrderNo.setText(getString(R.string.orderNo_) + mOrder.getOrderNo());
		
		// An unmatched status falls back to index 0, the first name.
		tvStatus.setText(mSTATUS_NAME[getStatusNameIndex(mOrder.getStatus())]);
		
		tvTotalPrice.setText(getString(R.string.totalPrice) + mOrder.getTotalPrice());
		String totalPriceDesc = "";
		// The price suffix depends on the host activity. The beauty-goods activity shows postage,
		// and the agent mall shows an exclusion note only for orders that are not monthly-settled.
		if(getActivity() instanceof B2CBeautyGoodActivity){
			totalPriceDesc = " (" + getString(R.string.includePostage) + getString(R.string.yuanSign) + mOrder.getPostage() + ")"; 
		}else if(getActivity() instanceof B2BAgentMallActivity){
			if(!mOrder.isSettledMonthly()){
				totalPriceDesc = " (" + getString(R.string.excludeGoodsSettledMonthly) + ")";
			}
		}
		tvPostage.setText(totalPriceDesc);
		
		Address address = mOrder.getAddress();
		if(address != null){
			String text = "";
			text = text + "收件人：" + address.getConsignee();
			text = text + "\n收件地址：" + address.getProvince() + address.getCity() + address.getCounty() + address.getStreet();
			text = text + "\n邮政编码：" + address.getPostalCode();
			text = text + "\n联系电话：" + address.getPhone();
			text = text + "\n固定电话：" + address.getLineTel();
			// Unlike the B2B footer, this text always includes delivery time and express details.
			text = text + "\n发货时间：" + address.getDeliveryTime();
			text = text + "\n快递名称：" + address.getExpressName();
			text = text + "\n快递单号：" + address.getExpressNo();
			tvAddress.setText(text);
			
			// The agent mall hides the tracking view. Other hosts load it with number then name,
			// each encoded with Uri.encode.
			if(getActivity() instanceof B2BAgentMallActivity){
				wvDelivery.setVisibility(View.GONE);
			}else{
				String url = "http://www.mall-query.example/json/index.aspx?aim=getpostinfor&number=" + Uri.encode(address.getExpressNo()) + "&name=" + Uri.encode(address.getExpressName());
				wvDelivery.loadUrl(url);
			}
		}
		
		ArrayList<CartItem> cartItems = mOrder.getCartItems();
		if(cartItems != null && cartItems.size() > 0){
			// Rows are appended to llItems in list order, and an empty or null list leaves it
			// empty.
			for(int i=0;i<cartItems.size();i++){
				CartItem cartItem = cartItems.get(i);
				View item_cart = inflater.inflate(R.layout.item_b2c_order_detail_cart, null);
				ImageView ivPic = (ImageView) item_cart.findViewById(R.id.ivPic);
				TextView tvName = (TextView) item_cart.findViewById(R.id.tvName);
				TextView tvProperty = (TextView) item_cart.findViewById(R.id.tvProperty);
				TextView tvNum = (TextView) item_cart.findViewById(R.id.tvNum);
				TextView tvPrice = (TextView) item_cart.findViewById(R.id.tvPrice);
				TextView tvSettledMonthly = (TextView) item_cart.findViewById(R.id.tvSettledMonthly);
				
				// The monthly-settled tag applies only to B2BCartItem entries flagged as settled
				// monthly.
				if(cartItem instanceof B2BCartItem && ((B2BCartItem)cartItem).isSettledMonthly()){
					tvSettledMonthly.setVisibility(View.VISIBLE);
				}
					
				String imgUrl = cartItem.getImgUrl();
				// No image load is requested when the URL is empty.
				if(!PControler2.isEmpty(imgUrl)) imageLoader.displayImage(imgUrl, ivPic, options);
				
				tvName.setText(cartItem.getName());
				tvProperty.setText(cartItem.getColor());
				tvNum.setText(getString(R.string.num) + "x" + cartItem.getNum());
				tvPrice.setText(getString(R.string.price) + getString(R.string.yuanSign) + cartItem.getPrice());
				llItems.addView(item_cart);
			}
		}
		
		return root;
	}
	
	/**
	 * Case-insensitive linear search that returns the first matching index and 0 when none
	 * matches; for example, a status equal to mSTATUS[2] yields 2.
	 */
	private int getStatusNameIndex(final String status){
		int index = 0;
		for(int i=0;i<mSTATUS.length;i++){
			if(mSTATUS[i].equalsIgnoreCase(status)){
				index = i;
				break;
			}
		}
		
		return index;
	}
}

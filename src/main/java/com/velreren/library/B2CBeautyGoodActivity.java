/*
 * Hosts the mall screens for one item, choosing in onCreate between the item's detail page and the
 * in-buy flow from the static flags in ConstB2 and whether ConstB2.b2cStaff holds a login.
 * Fragment switches go through B2CTransFragment.goTo, alongside the static FragmentManager that
 * onCreate stores and onFinish clears. The action bar shows a centred custom title view built in
 * onStart and changed through the onTitleChange callbacks. The staff cart count is mirrored into
 * the options menu item and the user popup menu by onCartNumChange, and payment results arrive
 * through onActivityResult.
 */
package com.velreren.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.B2CTransFragment;
import com.velreren.b2.fragment.BaseCallbacksFragment;
import com.velreren.b2.fragment.InBuyLoginDialogFragment;
import com.velreren.b2.task.AddToCartTask;
import com.velreren.b2.task.ChangeDBPaySuccessTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.mallLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

public class B2CBeautyGoodActivity extends BaseActionBarActivity implements BaseCallbacksFragment.B2CCallbacks, PopupMenu.OnMenuItemClickListener {

	/**
	 * First item of the inflated menu, whose title shows the cart count; null until
	 * onCreateOptionsMenu runs.
	 */
	private MenuItem menuItemLoginInfo;
	/**
	 * Built on the first tap of the login-info item while logged in, then reused for later taps.
	 */
	private PopupMenu mPopupMenu;
	private TextView tvTitle;
	/**
	 * Item from the "item" extra; when null, onCreate takes the login/in-buy branch instead of the
	 * detail page.
	 */
	private B2CItem item;

	@Override
	protected void onStart() {
		super.onStart();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        
        actionBar.setIcon(R.drawable.ic_menu_back);
        
        // onStart can run many times, so the view is built once and reused, keeping any title text
        // already set.
        if(tvTitle == null){
			tvTitle = new TextView(this);
			tvTitle.setBackgroundColor(Color.TRANSPARENT);
			tvTitle.setTextColor(Color.WHITE);
			tvTitle.setTextSize(18);
			tvTitle.setGravity(Gravity.CENTER);
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(tvTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Records in the shared static ConstB2 that the beauty-goods mall is the current one.
        ConstB2.currentMallType = ConstB2.MallType.BEAUTYGOODS;
        
		Intent intent = getIntent();
		item = (B2CItem) intent.getSerializableExtra("item");
		final String clickRateUrl = intent.getStringExtra("clickRateUrl");
        // The click is reported once per creation on a plain background thread; the response is
        // discarded and failures are only printed.
        if (!PControler2.isEmpty(clickRateUrl)) {
			// when user click the item, report to the site
			new Thread() {
				@Override
				public void run() {
					// Report to the site one times
					try {
						HttpTools.toString(clickRateUrl, null, HttpTools.METHOD_GET);
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.run();
				}
			}.start();
		}
        setContentView(R.layout.layout_b2c_main);
        // Static field shared with B2CTransFragment; onBackPressed reads its back stack and
        // onFinish clears it.
        B2CTransFragment.sFm = getSupportFragmentManager();
        if (savedInstanceState != null) {
        	// Returning here skips the navigation below so a recreated activity does not push a
        	// second fragment.
        	return;	// 重建时 FragmentManager 已恢复原来的界面
        }
        // With an item and in-buy off, the detail page opens; otherwise an item with in-buy on
        // sets isB2CInBuy_MZ so onLogin adds it to the cart, and then either the login dialog
        // shows or, with a staff already logged in, onLogin runs at once.
        if (item != null && !ConstB2.isB2CInBuy){
        	B2CTransFragment.goTo(B2BTransFragment.FragmentTag.ITEM_DETAIL, "item", item, false);
        }else{
        	if (item != null && ConstB2.isB2CInBuy){
        		ConstB2.isB2CInBuy_MZ = true;
        	}
        	if (ConstB2.b2cStaff == null) {
				// login dialog
        		InBuyLoginDialogFragment iblDialogFragment = new InBuyLoginDialogFragment();
        		iblDialogFragment.show(getSupportFragmentManager(), "iblDialogFragment");
			}else{
				onLogin();
			}
        }
	}

	private B2CBeautyGoodActivity getContext(){
		return this;
	}

	/**
	 * Requires ConstB2.b2cStaff to be non-null, since the last step reads its cart count.
	 */
	public void onLogin() {
		if (ConstB2.isB2CInBuy_MZ) {
			// Adds the item from the intent with quantity 1 and two empty string fields.
			CartItem cartItem = new CartItem(item, "", "", 1);
			(new AddToCartTask(getContext(), cartItem)).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new String[0]);
		}else{
        	// 显示进入内购列表界面
        	B2CTransFragment.goTo(B2BTransFragment.FragmentTag.INBUY_LIST, null, null, false);
		}
    	// 显示初始化总数
        onCartNumChange(ConstB2.b2cStaff.getCartItemNum());
	}
	@Override
	public void onAddToCart() {
		if (ConstB2.isB2CInBuy_MZ) {
			// 显示购物车列表界面
			B2CTransFragment.goTo(B2BTransFragment.FragmentTag.CART, null, null, false);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.b2c_menu_unlogin, menu);
		// Relies on the login-info entry being the first item in the menu resource.
		menuItemLoginInfo = menu.getItem(0);
		changeOptionsMenuCartNum(getCartNum());
		if(ConstB2.isB2CInBuy){
			onTitleChange(R.string.inBuyMall);
		}else{
			onTitleChange(R.string.brandMallTitle);
		}
		return true;
	}

	private boolean isLogin(){
		return ConstB2.b2cStaff != null;
	}
	private int getCartNum(){
		// Reports 0 when nobody is logged in, so the menu titles drop their count.
		return isLogin() ? ConstB2.b2cStaff.getCartItemNum() : 0;
	}
	/**
	 * Writes the count back into the staff object so getCartNum and the popup agree; for example 3
	 * gives the title a "(3)" suffix on a new line, and 0 gives the plain title.
	 */
	private void changeOptionsMenuCartNum(int cartNum) {
		if (menuItemLoginInfo != null && isLogin()) {
			ConstB2.b2cStaff.setCartItemNum(cartNum);
			if (cartNum != 0) {
				menuItemLoginInfo.setTitle("用户中心\n(" + cartNum+ ")");
			} else {
				menuItemLoginInfo.setTitle("用户中心");
			}
		}
	}
	private void changePopupMenuCartNum(){
		if (mPopupMenu != null) {
			if (getCartNum() != 0) {
				mPopupMenu.getMenu().findItem(R.id.myCart).setTitle("购物车(" + getCartNum() + ")");
			} else {
				mPopupMenu.getMenu().findItem(R.id.myCart).setTitle("购物车");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
        // With no fragment left on the back stack, back closes the whole activity without logging
        // out; otherwise it pops one fragment.
        if(B2CTransFragment.sFm != null && B2CTransFragment.sFm.getBackStackEntryCount() == 0){
        	onFinish(false);
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean dealed = true;
		if(item.getItemId() == android.R.id.home){
        	onBackPressed();
		}else if (item.getItemId() == R.id.loginInfo) {
			// A logged-in staff gets the user popup, anyone else the login fragment; the popup
			// cart title is refreshed after the popup is shown.
			if (ConstB2.b2cStaff != null) {
				if (mPopupMenu == null) {
					// Anchored to the view of the login-info menu item, looked up by its id.
					mPopupMenu = new PopupMenu(this,findViewById(R.id.loginInfo));
					mPopupMenu.inflate(R.menu.b2c_user_info);
					mPopupMenu.setOnMenuItemClickListener(this);
				}
				mPopupMenu.show();
			} else {
				// 显示登录界面
				B2CTransFragment.goTo(B2BTransFragment.FragmentTag.LOGIN, null, null, true);
			}
			changePopupMenuCartNum();
		} else {
			dealed = super.onOptionsItemSelected(item);
		}
		return dealed;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		// Home page and orders both open the HOME_PAGE fragment.
		if (itemId == R.id.myHomePage || itemId == R.id.myOrders) {
			B2CTransFragment.goTo(B2BTransFragment.FragmentTag.HOME_PAGE, null, null, true);
		} else if (itemId == R.id.myCart) {
			B2CTransFragment.goTo(B2BTransFragment.FragmentTag.CART, null, null, true);
		}
		// Logout asks for confirmation first; choosing yes clears the staff login and closes the
		// activity through onFinish(true).
		if(itemId == R.id.logout){
			AlertUtils.showAlert(this, R.string.isLogout, R.string.hint, R.string.yes, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onFinish(true);
					}
				}, R.string.no, null);
		}
		return true;
	}

	@Override
	public void onCartNumChange(int cartNum) {
		changeOptionsMenuCartNum(cartNum);
		changePopupMenuCartNum();
	}
	@Override
	public void onTitleChange(int titleResId) {
		// A resource id of 0 is ignored, leaving the current title.
		if(tvTitle != null && titleResId != 0){
			tvTitle.setText(titleResId);
		}
	}
	@Override
	public void onTitleChange(String title) {
		if(tvTitle != null){
			tvTitle.setText(title);
		}
	}
	/**
	 * 处理支付界面返回的支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A dialog shows only when the result carries a non-empty pay_result extra, matched
		// without regard to case; success also starts ChangeDBPaySuccessTask, and an unrecognised
		// value shows the dialog with an empty message.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (!PControler2.isEmpty(payResult)) {
				String msg = "";
				if (payResult.equalsIgnoreCase("success")) {
					msg = "支付成功！";
					// 更改数据库里指定订单为已付款
					new ChangeDBPaySuccessTask(this)
							.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new Void[0]);
				} else if (payResult.equalsIgnoreCase("fail")) {
					msg = getString(R.string.payFail);
				} else if (payResult.equalsIgnoreCase("cancel")) {
					msg = getString(R.string.payCancel);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.payResult);
				builder.setMessage(msg);
				builder.setNegativeButton(R.string.ok, null);
				AlertUtils.show(builder.create());
			}
		}
	}
	
	/**
	 * Clears the shared FragmentManager before finishing; with isLogout the staff login is dropped
	 * too, so isLogin reports false afterwards.
	 */
	private void onFinish(boolean isLogout){
        if (B2CTransFragment.sFm != null) {
        	B2CTransFragment.sFm = null;
		}
        if (isLogout && ConstB2.b2cStaff != null) {
			ConstB2.b2cStaff = null;
		}
        finish();
	}
}

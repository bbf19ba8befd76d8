/*
 * Runs the B2B mall screen. onCreate first checks for a new version. It then stores the sliding
 * pane and fragment manager in static fields of B2BTransFragment. Next it restores a saved user
 * from prefs and either shows login or builds the category tabs. Tab changes swap list fragments
 * in one container using detach and attach in a single transaction, while cart, orders, search and
 * item screens open in the sliding pane through B2BTransFragment. ConstB2.b2bUser decides menu
 * visibility and the login flow, and the static pane and manager must be set before back presses,
 * tab changes or pane callbacks use them.
 */
package com.velreren.library;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarImplJB;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.b2.entity.B2BUser;
import com.velreren.b2.fragment.B2BItemMultiColumnListFragment;
import com.velreren.b2.fragment.B2BPromotionMultiColumnListFragment;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.BaseCallbacksFragment;
import com.velreren.b2.fragment.DummyTabContent;
import com.velreren.b2.fragment.ItemDetailFragment;
import com.velreren.b2.fragment.UniversalDialogFragment;
import com.velreren.b2.task.ChangeDBPaySuccessTask;
import com.velreren.b2.task.CheckYueJieExistTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.flow.SlidingPaneLayoutDragInOpen;
import com.velreren.mallLib.R;
import com.velreren.prefs.JsonTempPrefs;
import com.velreren.prefs.YueJieHintDatePrefs;
import com.velreren.publicLib.CheckNewVersion;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class B2BAgentMallActivity extends BaseActionBarActivity implements TabHost.OnTabChangeListener,
		BaseCallbacksFragment.B2BCallbacks, PopupMenu.OnMenuItemClickListener {
	/**
	 * Chooses the update descriptor by ConstB2.isB2BUBuy once, when the class initializes;
	 * onCreate passes it to CheckNewVersion.
	 */
	public final static String NEW_VERSION_URI = "http://mall-updates.example:8080/up/sys/"
			+ (ConstB2.isB2BUBuy ? "newVersionUBuy.xml" : "newVersionAM.xml");
	private final static String SELECTED_TAB = "selected_tab";
	/**
	 * Counts back presses toward leaving the mall; a delayed runnable resets it to 0 two seconds
	 * after the first press.
	 */
	private int mFinishCount = 0;
	private HorizontalScrollView hsvTabWidget;
	private TabWidget tabWidget;
	/**
	 * mItemTypeId and mItemTag are parallel arrays indexed by tab position; each mItemTag entry is
	 * both the tab tag and the tag of that tab's fragment.
	 */
	private String[] mItemTypeId;
	private String[] mItemTag;
	/**
	 * Starts at -1, so the first onTabChanged always differs and takes the higher-index animation
	 * branch.
	 */
	private int mCurrentTabIndex = -1;
	/**
	 * Refilled from the fragment manager on every tab change; an entry stays null until that tab's
	 * fragment has been added.
	 */
	private Fragment[] mFragments;
	/**
	 * Null until the options menu exists; until then onCartNumChange changes nothing.
	 */
	private TextView tvCartNum;
	/**
	 * Kept so onLoginSuccess can reveal items that were hidden when the menu was built before
	 * login.
	 */
	private Menu mMenu;

	@Override
	protected void onStart() {
		super.onStart();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_menu_back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.b2b_menu, menu);
		mMenu = menu;
		MenuItem item = menu.findItem(R.id.cart);
		View actionView = MenuItemCompat.getActionView(item);
		tvCartNum = (TextView) actionView.findViewById(R.id.tvCartNum);
		actionView.setBackgroundResource(R.drawable.abc_item_background_zihongse);
		// The cart item uses a custom action view, so this listener opens the cart pane directly
		// for taps on that view.
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.CART, null, null,
					true, null, null);
			}
		});
		// Without a user, the cart, user-info and search items are hidden; onLoginSuccess makes
		// them visible again through mMenu.
		if (ConstB2.b2bUser == null) {
			item.setVisible(false);
			menu.findItem(R.id.userInfo).setVisible(false);
			menu.findItem(R.id.search).setVisible(false);
		} else {
			onCartNumChange(ConstB2.b2bUser.getCartItemNum());
		}
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		// Handles the user-info popup. Exit logs out and starts a new instance of this activity.
		if (itemId == R.id.myOrders) {
			B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.HOME_PAGE, null, null,
					true, null, null);
		} else if (itemId == R.id.exit) {
			// Clears the user and removes the stored user entry before the restart, so the new
			// instance cannot restore the session from prefs and shows login.
			onFinish(true);
			Intent intent = new Intent(this, B2BAgentMallActivity.class);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;
		// The Up arrow goes through onBackPressed, so it follows the same pane-closing rules as
		// the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.cart) {
			B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.CART, null, null,
					true, null, null);
		} else if (item.getItemId() == R.id.userInfo) {
			// The popup is anchored to the view of the userInfo action item.
			PopupMenu popup = new PopupMenu(this, findViewById(R.id.userInfo));
			popup.inflate(R.menu.b2b_user_info);
			popup.setOnMenuItemClickListener(this);
			popup.show();
		} else {
			// Search shows its dialog and then still falls through to super, whose result is
			// returned.
			if (item.getItemId() == R.id.search) {
				UniversalDialogFragment dialog = UniversalDialogFragment
						.newInstance(R.layout.dialog_b2b_search);
				dialog.show(getSupportFragmentManager(), "dialog_b2b_search");
			}
			isConsumed = super.onOptionsItemSelected(item);
		}
		return isConsumed;
	}

	@Override
	public void onBackPressed() {
		// Looks up each pane screen by its FragmentTag string. If one of them is visible, back
		// only closes the pane instead of popping or finishing.
		Fragment cartFragment = B2BTransFragment.sB2BFm
				.findFragmentByTag(String.valueOf(B2BTransFragment.FragmentTag.CART));
		Fragment homePageFragment = B2BTransFragment.sB2BFm
				.findFragmentByTag(String.valueOf(B2BTransFragment.FragmentTag.HOME_PAGE));
		Fragment orderSubmitResultFragment = B2BTransFragment.sB2BFm
				.findFragmentByTag(String
						.valueOf(B2BTransFragment.FragmentTag.ORDER_SUBMIT_RESULT));
		Fragment searchResultFragment = B2BTransFragment.sB2BFm
				.findFragmentByTag(String.valueOf(B2BTransFragment.FragmentTag.SEARCH_RESULT));
		ItemDetailFragment itemDetailFragment = (ItemDetailFragment) B2BTransFragment.sB2BFm
				.findFragmentByTag(String.valueOf(B2BTransFragment.FragmentTag.ITEM_DETAIL));

		boolean isHandled = false;
		if (cartFragment != null) {
			if (cartFragment.isVisible()) {
				isHandled = true;
			}
		}
		if (!isHandled && homePageFragment != null) {
			if (homePageFragment.isVisible()) {
				isHandled = true;
			}
		}
		if (!isHandled && orderSubmitResultFragment != null) {
			if (orderSubmitResultFragment.isVisible()) {
				isHandled = true;
			}
		}
		if (!isHandled && searchResultFragment != null) {
			if (searchResultFragment.isVisible()) {
				isHandled = true;
			}
		}
		if (!isHandled && itemDetailFragment != null) {
			if (itemDetailFragment.isVisible()) {
				// A visible item detail closes the pane only when it reports isFromClosePane;
				// otherwise the later checks decide.
				if (itemDetailFragment.isFromClosePane()) {
					isHandled = true;
				}
			}
		}
		if (!isHandled) {
			// An open pane with a non-empty back stack is not handled here, so super pops the top
			// entry instead of closing the pane.
			if (B2BTransFragment.sSlidingPaneLayout.isOpen() 
					&& B2BTransFragment.sB2BFm.getBackStackEntryCount() == 0) {
				isHandled = true;
			}
		}

		if (isHandled) {
			B2BTransFragment.sSlidingPaneLayout.closePane();
		} else if (!B2BTransFragment.sSlidingPaneLayout.isOpen()
				&& ConstB2.b2bUser != null) {
			// First press at t=0 sets the count to 1 and shows a toast. A second press before 2000
			// ms calls onFinish. After 2000 ms the count is back to 0 and the next press only
			// toasts again.
			if (mFinishCount == 0) {
				mFinishCount++;
				PControler2.makeToast(this, R.string.twiceClickExitMall, Toast.LENGTH_SHORT);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mFinishCount = 0;
					}
				}, 2000);
			} else {
				// false keeps the user and its stored JSON, so the next launch restores the login.
				onFinish(false);
			}
		} else {
			// Reached when the pane is open with entries on the back stack, or when no user is
			// logged in, for example on the login screen.
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration conf = getResources().getConfiguration();
		// The second argument is true only when the device locale equals Locale.TAIWAN.
		new CheckNewVersion(this, Locale.TAIWAN.equals(conf.locale))
			.execute(NEW_VERSION_URI, false);
		setContentView(R.layout.layout_b2b_main);
		// These statics must be assigned before the B2BTransFragment navigation below and before
		// any back press or tab change reads them.
		B2BTransFragment.sSlidingPaneLayout = (SlidingPaneLayoutDragInOpen) 
				findViewById(R.id.slidingPaneLayout);
		B2BTransFragment.sB2BFm = getSupportFragmentManager();
		if (ConstB2.b2bUser == null) {
			// Restores the user from the JSON kept in JsonTempPrefs. Any failure is printed and
			// leaves the user null, which leads to the login screen.
			try {
				ConstB2.b2bUser = B2BUser.getUser(
						new JSONObject(JsonTempPrefs.getB2BUser(this)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ConstB2.b2bUser != null) {
			onLoginSuccess();
		} else {
			// The action bar stays hidden during login; onLoginSuccess shows it again.
			getSupportActionBar().hide();
			B2BTransFragment.goTo(
					B2BTransFragment.FragmentTag.LOGIN, null, null, false, null);
		}

		B2BTransFragment.sSlidingPaneLayout
				.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
					@Override
					public void onPanelSlide(View panel, float slideOffset) {
					}

					@Override
					public void onPanelOpened(View panel) {
					}

					@Override
					public void onPanelClosed(View panel) {
						// Every time the pane closes, fragments are cleared through
						// B2BTransFragment.removeAllFragment, given the current tab tags.
						B2BTransFragment.removeAllFragment(mItemTag);
					}
				});
	}

	// 登录成功后调用
	private void setupTabs() {
		// Loads the type ids and the tag set chosen by isB2BUBuy, then adds one tab per type id
		// with DummyTabContent. The real content goes into R.id.container in onTabChanged.
		mItemTypeId = getResources().getStringArray(R.array.b2bItem_typeId);
		if (ConstB2.isB2BUBuy) {
			mItemTag = getResources().getStringArray(R.array.b2bUBuyItem_tag);
		} else {
			mItemTag = getResources().getStringArray(R.array.b2bItem_tag);
		}
		mFragments = new Fragment[mItemTypeId.length];

		TabHost mTHost = (TabHost) findViewById(android.R.id.tabhost);
		mTHost.setup();
		hsvTabWidget = (HorizontalScrollView) findViewById(R.id.hsvTabWidget);

		tabWidget = mTHost.getTabWidget();
		// Registered before the tabs are added. TabHost selects tab 0 on the first addTab, so this
		// listener fires then and creates the first tab's fragment.
		mTHost.setOnTabChangedListener(this);

		for (int i = 0; i < mFragments.length; i++) {
			TabHost.TabSpec tabSpec = mTHost
					.newTabSpec(mItemTag[i])
					.setIndicator(getTabView(i))
					.setContent(new DummyTabContent(this));
			mTHost.addTab(tabSpec);
			// getChildAt(i) is the indicator just added for tab i, and its background is replaced
			// by the selector.
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.abc_actionbar_tab_zhs_selector);
		}
	}

	/**
	 * Removes the "Collapse tabs" option from the ActionBar by reflection.
	 * 
	 * @param actionBar 
	 */
	private void disableCollapsibleTabs(Object actionBar) {
		// Reads the inner object from the mActionBar field (on the superclass for
		// ActionBarImplJB), then its mTabScrollView field, and invokes setAllowCollapse(false) on
		// that. A failure in the inner lookup leaves the original object in use; any other
		// exception is printed and ignored.
		try {
			// This is to get to the ActionBarView
			if (Const.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					if (actionBar instanceof ActionBarImplJB) {
						Field actionBarField = actionBar.getClass().getSuperclass()
							.getDeclaredField("mActionBar");
						actionBarField.setAccessible(true);
						actionBar = actionBarField.get(actionBar);
					} else {
						Field actionBarField = actionBar.getClass()
							.getDeclaredField("mActionBar");
						actionBarField.setAccessible(true);
						actionBar = actionBarField.get(actionBar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Field actionViewField = actionBar.getClass()
				.getDeclaredField("mTabScrollView");
			actionViewField.setAccessible(true);
			Object mTabScrollView = actionViewField.get(actionBar);
			// Disallow collapsing of the tab container
			Method setCollapsalbleMethod = mTabScrollView.getClass()
				.getDeclaredMethod("setAllowCollapse", boolean.class);
			setCollapsalbleMethod.setAccessible(true);
			setCollapsalbleMethod.invoke(mTabScrollView, false);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private View getTabView(int index) {
		// The icon is looked up by name. For example, index 2 resolves ic_b2b_2, or ic_ubuy_2 in
		// UBuy builds. getIdentifier yields 0 when no such drawable exists.
		int idIcon;
		if (ConstB2.isB2BUBuy) {
			idIcon = getResources().getIdentifier("ic_ubuy_" + index, "drawable", getPackageName());
		} else {
			idIcon = getResources().getIdentifier("ic_b2b_" + index, "drawable", getPackageName());
		}
		View v = getLayoutInflater().inflate(R.layout.item_b2b_actionbar_tab, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv);
		iv.setImageResource(idIcon);
		TextView tv = (TextView) v.findViewById(R.id.tv);
		tv.setText(mItemTag[index]);
		return v;
	}
	
	/**
	 * Linear search over the tab tags. A tag that is not found yields 0, the first tab.
	 */
	private int getTabIndex(String tabTag) {
		int tabIndex = 0;
		for (int i = 0; i < mItemTag.length; i++) {
			if (tabTag.equals(mItemTag[i])) {
				tabIndex = i;
				break;
			}
		}
		return tabIndex;
	}

	@Override
	public void onTabChanged(String tabTag) {
		// 点击tab时，若右侧列表显示着，则收起
		B2BTransFragment.closeSlidingPane();
		int tabIndex = getTabIndex(tabTag);
		// Reselecting the current tab only closes the pane.
		if (mCurrentTabIndex != tabIndex) {
			// get all fragments
			for (int i = 0; i < mFragments.length; i++) {
				// Re-read from the fragment manager so the array matches the fragments actually
				// added right now.
				mFragments[i] = B2BTransFragment.sB2BFm.findFragmentByTag(mItemTag[i]);
			}
			// get the transaction
			FragmentTransaction ft = B2BTransFragment.sB2BFm.beginTransaction();
			for (int i = 0; i < mFragments.length; i++) {
				if (mFragments[i] != null) {
					// Detaching keeps each fragment in the manager, so a later attach reuses it
					// instead of creating a new one.
					ft.detach(mFragments[i]);
				}
			}
			// A move to a higher index slides in from the right. For example, going from tab 1 to
			// tab 3 uses slide_in_right/slide_out_left, while going from 3 to 1 uses the
			// left-entering pair.
			if (tabIndex > mCurrentTabIndex) {
				ft.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left,
						R.anim.slide_in_left, 
						R.anim.slide_out_right);
			} else {
				ft.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right,
						R.anim.slide_in_left, 
						R.anim.slide_out_right);
			}
			if (mFragments[tabIndex] == null) {
				// Type id "6" gets the promotion list, except in UBuy builds. Every other type id
				// gets the item list.
				if (mItemTypeId[tabIndex].equals("6")
						&& ConstB2.isB2BUBuy == false) {
					// Added under the tab's tag, so the lookup on the next tab change finds it.
					ft.add(R.id.container, B2BPromotionMultiColumnListFragment
							.newInstance(mItemTypeId[tabIndex]), mItemTag[tabIndex]);
				} else {
					ft.add(R.id.container, B2BItemMultiColumnListFragment
							.newInstance(mItemTypeId[tabIndex]), mItemTag[tabIndex]);
				}
			} else {
				ft.attach(mFragments[tabIndex]);
			}
			// commit the transaction
			ft.commit();
			// commit is asynchronous, so the fragment may not be in place yet when the index is
			// updated here.
			mCurrentTabIndex = tabIndex;
			
			// 使显示的Tab始终在中间，如果不在中间的话（位置较靠近最左或最右端），则将其移到中间
			View v = tabWidget.getChildAt(tabIndex);
			// Example: with a display width of 720, a tab at left 1000 and width 200 gives
			// 1000-360+100=740, which puts the tab's center at 1100 in the middle of the screen;
			// the scroll view clamps targets past either end.
			hsvTabWidget.smoothScrollTo(v.getLeft() - Const.displayWidth / 2 + v.getWidth() / 2, 0);
		}
	}

	@Override
	public void onLoginSuccess() {
		ActionBar actionBar = getSupportActionBar();
		if (!actionBar.isShowing()) {
			actionBar.show();
		}
		// Clears any fragments, such as the login screen, before the tabs are built.
		B2BTransFragment.removeAllFragment();
		setupTabs();
		// mMenu is still null when this runs from onCreate; in that case onCreateOptionsMenu shows
		// the items and count itself.
		if (mMenu != null) {
			mMenu.findItem(R.id.cart).setVisible(true);
			mMenu.findItem(R.id.userInfo).setVisible(true);
			mMenu.findItem(R.id.search).setVisible(true);
			onCartNumChange(ConstB2.b2bUser.getCartItemNum());
		}
		
		// 每天只检查一次月结是否存在
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		// Compares yyyy-MM-dd strings and skips UBuy builds. The date is saved before the task
		// starts, so a failed check is not repeated the same day.
		if (!date.equals(YueJieHintDatePrefs.getDate(this))
				&& !ConstB2.isB2BUBuy) {
			YueJieHintDatePrefs.setDate(this, date);
			new CheckYueJieExistTask(this).executeOnExecutor(
					Const.LIMITED_TASK_EXECUTOR);
		}
		onCartNumChange(ConstB2.b2bUser.getCartItemNum());
	}

	@Override
	public void onCartNumChange(int cartNum) {
		// Example: 1000 shows "999+", 5 shows "5", and 0 or a negative number hides the badge.
		if (tvCartNum != null) {
			if (cartNum > 999) {
				tvCartNum.setText("999+");
			} else {
				tvCartNum.setText(String.valueOf(cartNum));
			}
			if (cartNum > 0) {
				if (tvCartNum.getVisibility() == View.GONE) {
					tvCartNum.setVisibility(View.VISIBLE);
				}
			} else {
				if (tvCartNum.getVisibility() == View.VISIBLE) {
					tvCartNum.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry pay_result show a dialog; requestCode and resultCode are not
		// used.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (!PControler2.isEmpty(payResult)) {
				String msg = "";
				// Matching ignores case. Success also starts ChangeDBPaySuccessTask, and an
				// unrecognized value still shows the dialog with an empty message.
				if (payResult.equalsIgnoreCase("success")) {
					msg = "支付成功！";
					new ChangeDBPaySuccessTask(this).executeOnExecutor(
							Const.LIMITED_TASK_EXECUTOR);
				} else if (payResult.equalsIgnoreCase("fail")) {
					msg = getString(R.string.payFail);
				} else if (payResult.equalsIgnoreCase("cancel")) {
					msg = getString(R.string.payCancel);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.payResult);
				builder.setMessage(msg);
				builder.setNegativeButton(R.string.ok, null);
				AlertDialog alert = builder.create();
				AlertUtils.show(alert);
			}
		}
	}

	private void onFinish(boolean isLogout) {
		// Clears the static fragment manager in every case. Logout also drops the user and its
		// stored JSON before finishing.
		if (B2BTransFragment.sB2BFm != null) {
			B2BTransFragment.sB2BFm = null;
		}
		if (isLogout && ConstB2.b2bUser != null) {
			ConstB2.b2bUser = null;
			JsonTempPrefs.remove(this, JsonTempPrefs.B2B_USER);
		}
		finish();
	}
}

/*
 * Tests B2CBeautyGoodActivity started the way another app would start it, with an item extra or
 * with none, against the server that MallServer runs. Items are fetched from that server, parsed
 * with ResourceMaker and passed in an explicit intent. The tests then log in as staff with a check
 * code, use the cart, settle orders and pay through PayPluginActivity, browse orders and
 * addresses, use the in-buy invite login, and log out. The static ConstB2.b2cStaff is what a login
 * sets and a logout clears, so activities opened later in the same test see the same staff.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huewu.pla.lib.MultiColumnListView;
import com.unionpay.plugin.PayPluginActivity;
import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.utils.ConstB2;
import com.velreren.b2.utils.ResourceMaker;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The brand mall / in-buy activity as other apps start it (J35-J38 and the B2C variants of J9-J21, J31). */
public class B2CJobsTest extends AppTestSupport {

	@Before
	public void brandMallMode() {
		// isB2CInBuy_MZ is static. Clearing it before each test keeps every test in brand-mall
		// mode.
		ConstB2.isB2CInBuy_MZ = false;
	}

	@After
	public void unpaid() {
		// PayPluginActivity's answer is static too. Resetting it keeps a success set in one test
		// out of the next.
		PayPluginActivity.setAnswer("cancel");
	}

	@Test
	public void anItemFromAnotherAppOpensCountsTheHitAndPagesItsReviews() throws Exception {
		B2CBeautyGoodActivity activity = open(item(7));
		assertTrue(shownTexts(activity.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("品牌商城", "水漾保湿面霜", "￥128.00", "查看评价")));
		// The hit is counted by a request the activity sends on its own. The loop waits up to 100
		// × 20 ms for the server's count to move from 200, then expects exactly 201.
		for (int i = 0; i < 100 && item(7).getHitNum() == 200; i++) {
			Thread.sleep(20);
		}
		assertEquals(201, item(7).getHitNum());

		click(activity, R.id.tvReview);
		// The reviews dialog is a DialogFragment found by its tag in the activity's fragment
		// manager.
		Dialog reviews = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reviewDialogFragment")).getDialog();
		assertTrue(shownTexts(reviews.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("保湿效果很好，会回购。", "味道淡淡的，挺好用。")));
		PullToRefreshListView ptr = (PullToRefreshListView) reviews.findViewById(R.id.ptrlvReviews);
		int count = ptr.getRefreshableView().getCount();
		// Simulates scrolling to the last row and then going idle, which makes the list request
		// its next page. The toasts show page 2 loading and then that there are no more reviews.
		ptr.onScroll(ptr.getRefreshableView(), 0, count, count);
		ptr.onScrollStateChanged(ptr.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForTasks();
		assertTrue(ShadowToast.showedToast("正在加载第2页"));
		assertEquals("没有更多评论！", latestToast());
	}

	@Test
	public void aGuestAddingToCartLogsInWithTheCheckCodeAndThePendingItemIsAdded() throws Exception {
		B2CBeautyGoodActivity activity = open(item(7));
		// A guest's add to cart opens the staff login first, and the item stays pending until the
		// login succeeds.
		click(activity, R.id.btnAddToCart);
		click(activity, R.id.btnGetCheckCode);
		// The fetched check code is shown as the button's own text: four digits with no leading
		// zero.
		String code = ((Button) activity.findViewById(R.id.btnGetCheckCode)).getText().toString();
		assertTrue(code.matches("[1-9]\\d{3}"));
		type(activity, R.id.etLoginName, "mz001");
		type(activity, R.id.etPassword, "123456");
		type(activity, R.id.etCheckCode, code);
		// After the login the pending item is added, and the user-centre label shows a count of 1.
		click(activity, R.id.btnStaffLogin);

		assertEquals("林小美", ConstB2.b2cStaff.getStaffName());
		assertEquals(activity.getString(R.string.addSuccess), latestToast());
		assertTrue(shownTexts(activity.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("水漾保湿面霜", "用户中心\n(1)")));
		assertTrue(server("http://www.retail-mall.example/json/index.aspx?aim=shopcar&loginid=mz001").contains("水漾保湿面霜"));
	}

	@Test
	public void staffLoginChecksItsFieldsAndTheCheckCodeOnTheButton() throws Exception {
		B2CBeautyGoodActivity activity = open(item(7));
		shadowOf(activity).clickMenuItem(R.id.loginInfo);
		waitForTasks();
		// The fields are checked in order: login name, password, check code. Each click shows the
		// toast for the first field still empty.
		click(activity, R.id.btnStaffLogin);
		assertEquals(activity.getString(R.string.loginNameIsEmpty), latestToast());
		type(activity, R.id.etLoginName, "mz001");
		click(activity, R.id.btnStaffLogin);
		assertEquals(activity.getString(R.string.passwordIsEmpty), latestToast());
		type(activity, R.id.etPassword, "123456");
		click(activity, R.id.btnStaffLogin);
		assertEquals(activity.getString(R.string.checkCodeIsEmpty), latestToast());
		click(activity, R.id.btnGetCheckCode);
		// "0000" cannot match a fetched code, since its first digit is always 1-9.
		type(activity, R.id.etCheckCode, "0000");
		click(activity, R.id.btnStaffLogin);
		assertEquals(activity.getString(R.string.checkCodeUnsuit), latestToast());
		assertNull(ConstB2.b2cStaff);
	}

	@Test
	public void theCartChangesQuantitiesAndDeletesRows() throws Exception {
		// Adds item 7 through a logged-in activity, then opens item 8 in a second activity. The
		// staff is static, so the second activity is logged in as well.
		addToCart(loggedIn(item(7)));
		B2CBeautyGoodActivity activity = open(item(8));
		addToCart(activity);
		userMenu(activity, R.id.myCart);
		ListView carts = (ListView) activity.findViewById(R.id.lvCarts);
		// The row is built straight from the adapter, not taken from the laid-out list, and the
		// clicks go to that row's listeners.
		View first = carts.getAdapter().getView(0, null, carts);
		click(first.findViewById(R.id.tvJia));
		assertEquals("2", ((android.widget.TextView) first.findViewById(R.id.tvNum)).getText().toString());
		// After the plus click, the first row's quantity is 2 and the selected total covers both
		// rows: 315.00 with the test data.
		assertEquals("￥315.00", ((android.widget.TextView) activity.findViewById(R.id.tvSelectedTotalPrice)).getText().toString());

		// Minus on a row holding one item asks whether to delete it, and the negative-slot button
		// confirms in this dialog.
		click(carts.getAdapter().getView(1, null, carts).findViewById(R.id.tvJian));
		click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // 确定
		assertEquals(activity.getString(R.string.deleteSuccess), latestToast());
		assertEquals(1, carts.getAdapter().getCount());
		String cart = server("http://www.retail-mall.example/json/index.aspx?aim=shopcar&loginid=mz001");
		// The server keeps the first item at quantity 2 and no longer holds the deleted one.
		assertTrue(cart.contains("\"pnum\":2") && !cart.contains("清爽洁面乳"));
	}

	@Test
	public void settlementSubmitsOneOrderPerSupplierThatIsPaidThroughThePlugIn() throws Exception {
		// The test expects items 10 and 7 to come from different suppliers, so settlement yields
		// two orders.
		addToCart(loggedIn(item(10)));
		B2CBeautyGoodActivity activity = open(item(7));
		addToCart(activity);
		userMenu(activity, R.id.myCart);
		click(activity, R.id.btnSettleAccounts);
		type(activity, R.id.etRemarks, "请尽快发货");
		click(activity, R.id.btnSubmitOrder);

		// The results list is the first ListView found under the container, searching depth-first.
		ListView results = find(activity.findViewById(R.id.container), ListView.class);
		assertEquals(2, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		click(row.findViewById(R.id.btnPayOnline));
		// The pay button starts the plugin for a result. The test sets the plugin to succeed, runs
		// it, and hands its result code and intent back to the activity by hand.
		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		PayPluginActivity.setAnswer("success");
		PayPluginActivity plugin = Robolectric.buildActivity(PayPluginActivity.class, pay).setup().get();
		shadowOf(activity).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		waitForTasks();
		// The result dialog's shown texts are exactly its title, message and button.
		assertEquals(java.util.Arrays.asList("支付结果", "支付成功！", "确定"), shownTexts(latestDialog().getWindow().getDecorView()));
		latestDialog().dismiss();

		click(row.findViewById(R.id.btnOrderDetail));
		List<String> detail = shownTexts(activity.findViewById(R.id.container));
		assertTrue(detail.contains("已付款"));
		// The detail shows exactly one of the two items, because each order holds one supplier's
		// items.
		assertTrue(detail.contains("果园每日坚果礼盒") != detail.contains("水漾保湿面霜"));
	}

	@Test
	public void myOrdersConfirmTheReceiptOfASentOrderAndShowItsDetail() throws Exception {
		B2CBeautyGoodActivity activity = loggedIn(item(7));
		userMenu(activity, R.id.myOrders);
		// Tab 3 of the tab host holds the sent orders. Its list is in a child fragment of the home
		// page, tagged with that tab's name.
		Fragment home = activity.getSupportFragmentManager().findFragmentByTag("HOME_PAGE");
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		waitForTasks();
		ListView orders = find(home.getChildFragmentManager().findFragmentByTag("已发货").getView(), ListView.class);
		// The order list wraps its adapter with headers or footers, so the count and the rows come
		// from the wrapped adapter.
		ListAdapter sent = ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter();
		assertEquals(1, sent.getCount());
		View row = sent.getView(0, null, orders);
		click(row.findViewById(R.id.btnConfirmReceipt));
		assertEquals(activity.getString(R.string.confirmReceiptSuccess), latestToast());
		// After confirming, the row's button is disabled, and the detail shows the order number
		// and its received status.
		assertFalse(row.findViewById(R.id.btnConfirmReceipt).isEnabled());

		click(row.findViewById(R.id.btnOrderDetail));
		List<String> detail = shownTexts(activity.findViewById(R.id.container));
		assertTrue(detail.contains("订单号：C2015031000005"));
		assertTrue(detail.contains("已收货"));
	}

	@Test
	public void aRowOfAnUnpaidOrderReusedForASentOneHidesThePayButton() throws Exception {
		B2CBeautyGoodActivity activity = loggedIn(item(7));
		userMenu(activity, R.id.myOrders);
		Fragment home = activity.getSupportFragmentManager().findFragmentByTag("HOME_PAGE");
		ListView orders = find(home.getChildFragmentManager().findFragmentByTag("全部").getView(), ListView.class);
		ListAdapter all = ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter();
		View row = all.getView(0, null, orders);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPay).getVisibility());
		// Passing the first row as convertView for position 1 reuses that row. The pay button
		// shown for the unpaid order must then be hidden for the sent one.
		assertEquals(View.GONE, all.getView(1, row, orders).findViewById(R.id.btnPay).getVisibility());
	}

	@Test
	public void anAddressAddedFromTheHomePageIsListed() throws Exception {
		B2CBeautyGoodActivity activity = loggedIn(item(7));
		userMenu(activity, R.id.myHomePage);
		click(activity, R.id.btnManageAddress);
		Fragment home = activity.getSupportFragmentManager().findFragmentByTag("HOME_PAGE");
		Dialog dialog = ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("addressDialogFragment")).getDialog();
		// The street and phone are typed before the region spinners finish filling, and the save
		// waits until the county has a row.
		click(dialog.findViewById(R.id.btnAddAddress));
		((EditText) dialog.findViewById(R.id.etStreet)).setText("体育西路1号");
		((EditText) dialog.findViewById(R.id.etPhone)).setText("13700000002");
		waitForRegion((Spinner) dialog.findViewById(R.id.spinner_county));
		click(dialog.findViewById(R.id.btnSaveAddress));
		assertEquals(activity.getString(R.string.saveSuccess), latestToast());
		String texts = shownTexts(dialog.getWindow().getDecorView()).toString();
		// Both the new address and the one the test data already holds are listed.
		assertTrue(texts.contains("广东广州市天河区体育西路1号") && texts.contains("广东广州市天河区天河路208号"));
	}

	@Test
	public void withoutAnItemTheInBuyLoginListsTheEventsItemsPagedAndOpensOne() throws Exception {
		// With no item extra, the activity shows the in-buy login dialog first.
		B2CBeautyGoodActivity activity = open(null);
		inBuyLogin(activity, "A001");
		assertEquals("13700000009", ConstB2.b2cStaff.getLoginName());
		assertTrue(shownTexts(activity.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("春季美妆内购会", "水漾保湿面霜", "水漾清爽洁面乳", "花颜玫瑰精华水")));

		MultiColumnListView list = find(activity.findViewById(R.id.container), MultiColumnListView.class);
		// Selecting the last row and laying the list out at 480×100 brings it to its end, which
		// asks for the next page. The toast says there are no more.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100);
		waitForTasks();
		assertEquals(activity.getString(R.string.noAnyMore), latestToast());

		// Adapter position 1 is the item the test expects, with id 8.
		View cell = list.getAdapter().getView(1, null, list);
		// Clicking the thumbnail's ImageView starts this activity again, with the item and a
		// click-rate URL ending in pid=8.
		click(find(cell.findViewById(R.id.thumbnail), ImageView.class));
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(B2CBeautyGoodActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("http://www.shop.example/JSON/hitadd.aspx?hit=1&pid=8", again.getStringExtra("clickRateUrl"));
		B2CBeautyGoodActivity detail = Robolectric.buildActivity(B2CBeautyGoodActivity.class, again).setup().get();
		waitForTasks();
		assertTrue(shownTexts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("水漾清爽洁面乳", "￥59.00")));
	}

	@Test
	public void anUnknownInviteCodeIsRefused() throws Exception {
		B2CBeautyGoodActivity activity = open(null);
		inBuyLogin(activity, "B999");
		assertEquals(activity.getString(R.string.inviteCodeIsNotExist), latestToast());
		assertNull(ConstB2.b2cStaff);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("iblDialogFragment").isVisible());
	}

	@Test
	public void logoutFromTheUserMenuForgetsTheStaffAndCloses() throws Exception {
		B2CBeautyGoodActivity activity = loggedIn(item(7));
		userMenu(activity, R.id.logout);
		AlertDialog alert = (AlertDialog) latestDialog();
		assertTrue(shownTexts(alert.getWindow().getDecorView()).contains(activity.getString(R.string.isLogout)));
		click(alert.getButton(DialogInterface.BUTTON_NEGATIVE)); // 是
		assertNull(ConstB2.b2cStaff);
		assertTrue(activity.isFinishing());
	}

	/** A brand-mall item as the stand-in's B2C detail call gives it (the callers' list layout). */
	private static B2CItem item(int id) throws Exception {
		// Fetches the item's detail JSON, parses it with ResourceMaker.parseB2CItem and keeps the
		// first item.
		return ResourceMaker.parseB2CItem(server("http://www.retail-mall.example/JSON/getproduct.aspx?id=" + id), 6).get(0);
	}

	/** Starts the activity as other apps do: explicit intent, extras "item" and "clickRateUrl". */
	private static B2CBeautyGoodActivity open(B2CItem item) throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(),
				B2CBeautyGoodActivity.class.getName());
		if (item != null) {
			intent.putExtra("item", item);
			// The click-rate URL carries the item id as pid, so item 7 gives pid=7.
			intent.putExtra("clickRateUrl", "http://www.shop.example/JSON/hitadd.aspx?hit=1&pid=" + item.getId());
		}
		// setup() runs the lifecycle up to visible, and waitForTasks lets the first loads finish.
		B2CBeautyGoodActivity activity = Robolectric.buildActivity(B2CBeautyGoodActivity.class, intent).setup().get();
		waitForTasks();
		return activity;
	}

	/** Opens the item and logs in as mz001 through the action bar's login item. */
	private static B2CBeautyGoodActivity loggedIn(B2CItem item) throws Exception {
		B2CBeautyGoodActivity activity = open(item);
		shadowOf(activity).clickMenuItem(R.id.loginInfo);
		waitForTasks();
		// The code is fetched before the fields are typed, and the text it leaves on the button is
		// what gets typed as the check code.
		click(activity, R.id.btnGetCheckCode);
		type(activity, R.id.etLoginName, "mz001");
		type(activity, R.id.etPassword, "123456");
		type(activity, R.id.etCheckCode, ((Button) activity.findViewById(R.id.btnGetCheckCode)).getText().toString());
		click(activity, R.id.btnStaffLogin);
		return activity;
	}

	private static void addToCart(B2CBeautyGoodActivity activity) throws Exception {
		click(activity, R.id.btnAddToCart);
		assertEquals(activity.getString(R.string.addSuccess), latestToast());
	}

	/** Taps the user item in the action bar, then an item of its popup menu. */
	private static void userMenu(B2CBeautyGoodActivity activity, int itemId) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.loginInfo);
		ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		// Unlike chooseUserMenuItem, this searches for the ListView inside the popup's content
		// view and reads the rows through its adapter.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
				menu.performItemClick(null, i, i);
			}
		}
		waitForTasks();
	}

	private static void inBuyLogin(B2CBeautyGoodActivity activity, String inviteCode) throws Exception {
		// The in-buy dialog fragment is tagged iblDialogFragment. The check code "0009" is the
		// phone's characters from index 7 on, the same rule the other SMS flows use.
		Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("iblDialogFragment")).getDialog();
		((EditText) dialog.findViewById(R.id.etPhoneNum)).setText("13700000009");
		click(dialog.findViewById(R.id.btnGetPhoneCheckCode));
		((EditText) dialog.findViewById(R.id.etPhoneCheckCode)).setText("0009");
		((EditText) dialog.findViewById(R.id.etInvateCode)).setText(inviteCode);
		click(dialog.findViewById(R.id.btnLogin));
	}

	private static <T> T find(View view, Class<T> type) {
		// Searches depth-first in pre-order: first the view itself, then each child's subtree in
		// turn. It returns null when nothing under the view is of the type.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

/*
 * Drives the cart screen of B2BAgentMallActivity through the AppTestSupport helpers. Each test
 * first puts goods into a user's cart with the same server call the add-to-cart screen makes, then
 * logs in and opens the cart from the action bar. It clicks rows, the select-all box, the plus and
 * minus controls and the settle button, and checks shown texts and toasts against what the
 * server's getshopcar and getorder calls return. Order tests settle, submit and pay through
 * PayPluginActivity, whose answer is reset to "cancel" before every test. Promoter tests pass
 * through the customer dialog fragment before the address and prices appear.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.unionpay.plugin.PayPluginActivity;
import com.velreren.b2.utils.Urls;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The cart, settling it into an order (student and promoter) and paying the order online. */
public class CartJobsTest extends AppTestSupport {
	/**
	 * Phone of the student account. It is both the login name and the owner of the cart rows and
	 * orders checked against the server.
	 */
	private static final String STUDENT = "13800000001";

	/**
	 * setAnswer is called statically, so the plug-in's answer is shared by all tests. Resetting it
	 * here keeps a "success" from one test from leaking into the next.
	 */
	@Before
	public void payPluginAnswersUnpaid() {
		PayPluginActivity.setAnswer("cancel");
	}

	@Test
	public void cartShowsRowsWithSelectionAndSelectedTotal() throws Exception {
		// Two rows: product 2 with quantity 2 and product 3 with quantity 1. The totals below give
		// product 2 at 159 each (318 / 2) and product 3 at 69 (387 - 318).
		putInCart(STUDENT, 2, "黑色", "", 2, "0");
		putInCart(STUDENT, 3, "白色", "M", 1, "0");
		B2BAgentMallActivity activity = openCart(STUDENT);
		List<String> texts = shownTexts(activity.findViewById(R.id.lvCarts));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("声悦蓝牙耳机", "￥318.00", "棉语纯棉圆领T恤", "白色 M")));
		assertEquals("￥387.00", text(activity, R.id.tvSelectedTotalPrice));
		// The cart count is the sum of quantities, 2 + 1 = 3, not the number of rows.
		assertEquals("3", text(activity, R.id.tvCartNum));

		// Unticking the second row drops its 69, leaving 318. Select-all then shows unchecked
		// because not every row is ticked.
		click(row(activity, 1).findViewById(R.id.checkBox1));
		assertEquals("￥318.00", text(activity, R.id.tvSelectedTotalPrice));
		CheckBox selectAll = (CheckBox) activity.findViewById(R.id.checkBoxSelectAll);
		assertFalse(selectAll.isChecked());
		// Select-all ticks every row again, so the total returns to 318 + 69.
		click(selectAll);
		assertTrue(((CheckBox) row(activity, 1).findViewById(R.id.checkBox1)).isChecked());
		assertEquals("￥387.00", text(activity, R.id.tvSelectedTotalPrice));
	}

	@Test
	public void quantityChangesWithPlusAndTheNumberDialog() throws Exception {
		putInCart(STUDENT, 2, "黑色", "", 2, "0");
		B2BAgentMallActivity activity = openCart(STUDENT);
		// Plus raises the quantity from 2 to 3, so the total is 3 × 159 = 477. With only one row,
		// the cart count equals that quantity.
		click(row(activity, 0).findViewById(R.id.tvJia));
		assertEquals("3", text(row(activity, 0), R.id.tvNum));
		assertEquals("￥477.00", text(activity, R.id.tvSelectedTotalPrice));
		assertEquals("3", text(activity, R.id.tvCartNum));

		// Tapping the number opens the modifyNumDialog fragment. Saving 5 gives 5 × 159 = 795.
		click(row(activity, 0).findViewById(R.id.tvNum));
		View dialog = dialogView(activity, "modifyNumDialog");
		((EditText) dialog.findViewById(R.id.etNum)).setText("5");
		click(dialog.findViewById(R.id.btnSave));
		assertEquals("5", text(row(activity, 0), R.id.tvNum));
		assertEquals("￥795.00", text(activity, R.id.tvSelectedTotalPrice));
		// The server must hold the new quantity, so the dialog's save reaches the server and not
		// just the screen.
		assertTrue(server(Urls.getB2BIndexUrl(), "aim", "getshopcar", "loginid", STUDENT).contains("\"pnum\":5"));
	}

	@Test
	public void minusBelowOneRemovesTheRowOnceConfirmed() throws Exception {
		putInCart(STUDENT, 2, "黑色", "", 2, "0");
		putInCart(STUDENT, 3, "白色", "M", 1, "0");
		B2BAgentMallActivity activity = openCart(STUDENT);
		// The second row has quantity 1, so minus would take it below one. That asks for
		// confirmation instead of changing the number.
		click(row(activity, 1).findViewById(R.id.tvJian));
		AlertDialog confirm = (AlertDialog) latestDialog();
		assertTrue(shownTexts(confirm.getWindow().getDecorView()).contains("确定从购物车中删除该商品？"));
		click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));	// 确定

		assertEquals("删除成功！", latestToast());
		assertFalse(shownTexts(activity.findViewById(R.id.lvCarts)).contains("棉语纯棉圆领T恤"));
		// Only the first row is left: total 318 and count 2.
		assertEquals("￥318.00", text(activity, R.id.tvSelectedTotalPrice));
		assertEquals("2", text(activity, R.id.tvCartNum));
		assertFalse(server(Urls.getB2BIndexUrl(), "aim", "getshopcar", "loginid", STUDENT).contains("棉语"));

		// the last row is bought elsewhere, then the cart is opened again
		String last = server(Urls.getB2BIndexUrl(), "aim", "getshopcar", "loginid", STUDENT).replaceAll("(?s).*\"id\":(\\d+),\"productid\".*", "$1");
		server(Urls.getB2BIndexUrl(), "aim", "deleteshopcar", "id", last, "loginphone", STUDENT);
		// Opening the cart again reloads it from the server. The screen must drop the row it still
		// shows.
		click((View) activity.findViewById(R.id.tvCartNum).getParent());
		assertFalse(shownTexts(activity.findViewById(R.id.lvCarts)).contains("声悦蓝牙耳机"));
		// A cart that reloads empty leaves the total blank, unlike an emptied selection, which
		// shows ￥0.00.
		assertEquals("", text(activity, R.id.tvSelectedTotalPrice));
	}

	@Test
	public void anEmptyCartSaysSoAndDoesNotSettle() throws Exception {
		B2BAgentMallActivity activity = openCart(STUDENT);
		// The empty-cart toast comes at open. Settling is then refused, and the settle button
		// stays shown, so the screen did not move on.
		assertEquals("购物为空！", latestToast());
		click(activity, R.id.btnSettleAccounts);
		assertEquals("购物车是空的", latestToast());
		assertTrue(activity.findViewById(R.id.btnSettleAccounts).isShown());
	}

	@Test
	public void nothingSelectedDoesNotSettle() throws Exception {
		putInCart(STUDENT, 2, "黑色", "", 2, "0");
		B2BAgentMallActivity activity = openCart(STUDENT);
		// With a single row, select-all starts checked. Clicking it clears the only row, so the
		// total is ￥0.00.
		click(activity, R.id.checkBoxSelectAll);
		assertEquals("￥0.00", text(activity, R.id.tvSelectedTotalPrice));
		click(activity, R.id.btnSettleAccounts);
		assertEquals("请先选择商品", latestToast());
		assertTrue(activity.findViewById(R.id.btnSettleAccounts).isShown());
	}

	@Test
	public void studentSettlesAndSubmitsTheOrder() throws Exception {
		B2BAgentMallActivity activity = submitStudentOrder();
		// The order result shows the number after a "订单号：" prefix, which is removed so the number
		// can be found in the server's order list.
		String orderNo = text(activity, R.id.tvOrderNo).replace("订单号：", "");
		assertTrue(text(activity, R.id.tvTotalPrice).contains("￥318.00"));
		assertTrue(activity.findViewById(R.id.btnPayOnline).isShown());
		// statu "0" lists unpaid orders. The submitted order must be there at the cart's 318.00.
		String orders = server(Urls.getB2BIndexUrl(), "aim", "getorder", "loginphonge", STUDENT, "statu", "0");
		assertTrue(orders, orders.contains("\"ordercode\":\"" + orderNo + "\",\"price\":\"318.00\""));
		// Submitting removes the settled goods from the server cart.
		assertFalse(server(Urls.getB2BIndexUrl(), "aim", "getshopcar", "loginid", STUDENT).contains("声悦"));
	}

	@Test
	public void payingOnlineShowsThePayResultAndASuccessMarksTheOrderPaid() throws Exception {
		B2BAgentMallActivity activity = submitStudentOrder();
		String orderNo = text(activity, R.id.tvOrderNo).replace("订单号：", "");

		// The first payment uses the "cancel" answer set before the test. The result dialog says
		// cancelled, and the order stays in the unpaid list.
		pay(activity);
		assertEquals(Arrays.asList("支付结果", "支付已取消", "确定"), shownTexts(latestDialog().getWindow().getDecorView()));
		assertTrue(server(Urls.getB2BIndexUrl(), "aim", "getorder", "loginphonge", STUDENT, "statu", "0").contains(orderNo));

		// With "success", the same order moves to the statu "1" list.
		PayPluginActivity.setAnswer("success");
		pay(activity);
		assertTrue(shownTexts(latestDialog().getWindow().getDecorView()).contains("支付成功！"));
		assertTrue(server(Urls.getB2BIndexUrl(), "aim", "getorder", "loginphonge", STUDENT, "statu", "1").contains(orderNo));
	}

	@Test
	public void promoterPicksACustomerAndEditsThePromotionPrice() throws Exception {
		// A promoter's cart: product 1, quantity 2, with the promotion flag "1".
		putInCart("13800000002", 1, "", "", 2, "1");
		B2BAgentMallActivity activity = openCart("13800000002");
		// For a promoter, settling opens the customer chooser before the address list. Confirming
		// the chosen customer fills the address with that customer's street.
		click(activity, R.id.btnSettleAccounts);
		View customers = dialogView(activity, "customerDialogFragment");
		assertTrue(shownTexts(customers).toString().contains("小陈便利店"));
		click(customers.findViewById(R.id.btnOK));
		assertTrue(shownTexts(activity.findViewById(R.id.addresslListContainer)).toString().contains("南海大道3688号"));

		// llList opens a PopupWindow listing the goods. Its edit button opens the price dialog.
		click(activity, R.id.llList);
		PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(list.getContentView().findViewById(R.id.ibtnEdit));
		View price = latestDialog().getWindow().getDecorView();
		((EditText) price.findViewById(R.id.etModifyPrice)).setText("99.5");
		click(price.findViewById(R.id.btnSave));
		assertEquals("修改成功！", latestToast());
		// The edited price times the quantity: 99.5 × 2 = 199.00.
		assertEquals("￥199.00", text(activity, R.id.tvTotalPrice));

		click(activity, R.id.btnSubmitOrder);
		// The order is looked up under the customer's phone, not the promoter's.
		assertTrue(server(Urls.getB2BIndexUrl(), "aim", "getorder", "loginphonge", "13900000001")
				.contains("\"price\":\"199.00\""));
	}

	@Test
	public void aNewPromoterAddsTheFirstCustomerAndSettlesForIt() throws Exception {
		// A promoter with no customers yet, so settling opens an empty chooser with a hint toast.
		putInCart("13800000006", 5, "黑色", "", 1, "0");
		B2BAgentMallActivity activity = openCart("13800000006");
		click(activity, R.id.btnSettleAccounts);
		assertEquals("你还没有任何客户，请添加客户！", latestToast());
		View dialog = dialogView(activity, "customerDialogFragment");
		click(dialog.findViewById(R.id.btnAddCustomer));
		// The region spinners fill asynchronously; the form is typed only once the county spinner
		// is ready.
		waitForRegion((Spinner) dialog.findViewById(R.id.spinner_county));
		type(dialog, R.id.etPhone, "13900000002");
		type(dialog, R.id.etEmail, "zhou");
		type(dialog, R.id.etStreet, "中山大道1号");
		// One save reports both the missing salon name and the bad email, so the checks don't stop
		// at the first problem.
		click(dialog.findViewById(R.id.btnSaveCustomer));
		assertTrue(ShadowToast.showedToast("发廊名称不能为空") && ShadowToast.showedToast("邮箱格式不正确"));
		type(dialog, R.id.etSalonName, "好运来超市");
		click(dialog.findViewById(R.id.btnSaveCustomer));
		assertTrue(ShadowToast.showedToast("联系人不能为空"));
		// A failed save leaves the add-customer form open for correction.
		assertTrue(dialog.findViewById(R.id.btnSaveCustomer).isShown());
		type(dialog, R.id.etContact, "周老板");
		type(dialog, R.id.etEmail, "zhou@mail.example");
		click(dialog.findViewById(R.id.btnSaveCustomer));

		assertEquals("添加发廊客户成功", latestToast());
		assertTrue(shownTexts(activity.findViewById(R.id.addresslListContainer)).toString().contains("收件人：周老板"));
		// The new customer is stored on the server under the promoter's phone.
		assertTrue(server("http://b2b.trade-mall.example:828/json/index.aspx", "aim", "getUsersphone",
				"PromotionsPhone", "13800000006").contains("好运来超市"));
	}

	/** Logs in and opens the cart with the action bar's cart. */
	private static B2BAgentMallActivity openCart(String phone) throws Exception {
		B2BAgentMallActivity activity = login(phone, "123456");
		// tvCartNum sits inside the clickable cart view, so its parent gets the click.
		click((View) activity.findViewById(R.id.tvCartNum).getParent());
		return activity;
	}

	/**
	 * Adds product 2 × 2 (318.00), settles, checks that the default address is filled, adds a
	 * remark and submits. It returns the activity showing the order result with its number and the
	 * pay button.
	 */
	private static B2BAgentMallActivity submitStudentOrder() throws Exception {
		putInCart(STUDENT, 2, "黑色", "", 2, "0");
		B2BAgentMallActivity activity = openCart(STUDENT);
		click(activity, R.id.btnSettleAccounts);
		assertTrue(shownTexts(activity.findViewById(R.id.addresslListContainer)).toString().contains("收件人：张三"));
		type(activity, R.id.etRemarks, "下午送");
		click(activity, R.id.btnSubmitOrder);
		return activity;
	}

	/** Clicks 在线支付 on the order result, runs the pay plug-in it starts and hands its answer back. */
	private static void pay(B2BAgentMallActivity activity) throws Exception {
		click(activity, R.id.btnPayOnline);
		// Robolectric only records the plug-in start. The test builds the plug-in itself from the
		// captured intent and feeds its result code and intent back to the mall activity.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Activity plugin = Robolectric.buildActivity(PayPluginActivity.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		// Lets the result handling and any server call it posts finish before the caller reads the
		// dialog.
		waitForTasks();
	}

	/**
	 * getChildAt counts laid-out children, so a position is only valid for rows currently on
	 * screen.
	 */
	private static View row(Activity activity, int position) {
		return ((ListView) activity.findViewById(R.id.lvCarts)).getChildAt(position);
	}

	private static View dialogView(B2BAgentMallActivity activity, String tag) {
		// The tag is the one the activity shows the fragment under. A missing fragment fails here
		// with a null or cast error.
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/** Puts goods into a user's cart with the call that the item screen's add-to-cart makes. */
	private static void putInCart(String phone, int id, String color, String size, int num, String promotion) throws Exception {
		// The last argument is sent as Ispromotion: "1" for the promoter's promotion goods, "0"
		// otherwise.
		server(Urls.getB2BIndexUrl(), "aim", "addshopcar", "phone", phone, "productid", String.valueOf(id), "pcolor", color,
				"psize", size, "pnum", String.valueOf(num), "Ispromotion", promotion);
	}
}

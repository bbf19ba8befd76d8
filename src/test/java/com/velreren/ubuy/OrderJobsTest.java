/*
 * Drives the My orders screens of a logged-in B2BAgentMallActivity under Robolectric: the
 * per-status tabs, the detail page with parcel tracking, confirming receipt, deleting, refunding a
 * line, following a line to its promotion, and paying. Every test starts with openMyOrders,
 * openDetail or login, which set mActivity. The helpers tab, row and orderNos then dig the lists
 * out of the HOME_PAGE fragment and its per-tab child fragments, so they only work after My orders
 * is open. Results are read from toasts and from view state. For changes that must reach the back
 * end, they are also read from the text server returns for an order or refund query.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.plugin.PayPluginActivity;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.task.ConfirmReceiptTask;
import com.velreren.b2.utils.Urls;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** My orders (J19–J24), the promotion an order line leads to (J30) and the order list's pay button. */
public class OrderJobsTest extends AppTestSupport {

	/**
	 * Order numbers the tests expect in the seed. SENT shows on tab 3 as well as tab 0 and has a
	 * line that can be refunded. UNPAID is on tab 1, the tab the delete and pay tests use.
	 */
	private static final String SENT = "U2015030100001", UNPAID = "U2015031200004";

	/**
	 * Set by openMyOrders or login in each test; openDetail and the getString calls read it, so it
	 * must be set before them.
	 */
	private B2BAgentMallActivity mActivity;

	@Test
	public void myOrdersShowsOneTabPerStatusWithItsOrders() throws Exception {
		openMyOrders();
		// Tab 0 holds every order of the user, in the order asserted here, while tab 3 holds only
		// SENT.
		assertEquals(Arrays.asList(UNPAID, "U2015020800003", "U2015030500002", SENT), orderNos(tab(0)));
		assertEquals(Arrays.asList(SENT), orderNos(tab(3)));
		assertEquals(0, orderNos(tab(4)).size());
		// Tab 4 was the last tab opened and has no orders. The latest toast is therefore the empty
		// message built from haveNot, that tab's status word and order_exMark.
		assertEquals(mActivity.getString(R.string.haveNot) + "已收货" + mActivity.getString(R.string.order_exMark),
				latestToast());
	}

	@Test
	public void orderDetailShowsTheItemsAndTracksTheParcel() throws Exception {
		View detail = openDetail(SENT);
		List<String> texts = shownTexts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("开学季耳机特惠", "棉语纯棉圆领T恤（白色，M）", "数量：x2")));
		// The parcel details are expected as the last text of the page, with the courier name and
		// number on two lines.
		assertTrue(texts.toString(), texts.get(texts.size() - 1).contains("快递名称：顺丰速运\n快递单号：SF1000000001"));
		String tracking = shadowOf((WebView) detail.findViewById(R.id.wvExpress)).getLastLoadedUrl();
		// The WebView is pointed at the getpostinfor call, with the courier name percent-encoded
		// as UTF-8 and the parcel number. Only the end of the URL is compared, so the host part is
		// not checked.
		assertTrue(tracking, tracking.endsWith("aim=getpostinfor&name=%E9%A1%BA%E4%B8%B0%E9%80%9F%E8%BF%90&number=SF1000000001"));
	}

	@Test
	public void confirmingReceiptMarksTheOrderReceived() throws Exception {
		// On an order that was sent, the detail's tvPay button confirms receipt instead of paying.
		TextView button = (TextView) openDetail(SENT).findViewById(R.id.tvPay);
		click(button);
		// Nothing is sent until the confirmation dialog is answered yes.
		clickDialogButton(mActivity.getString(R.string.yes));
		assertEquals(mActivity.getString(R.string.confirmReceiptSuccess), latestToast());
		// The same button object is checked afterwards: its text switches to haveReceipted and it
		// is disabled, so the order cannot be confirmed twice.
		assertEquals(mActivity.getString(R.string.haveReceipted), button.getText().toString());
		assertFalse(button.isEnabled());
		// The getorder query for status 3 must now list SENT, showing that the change reached the
		// back end and not only the button.
		assertTrue(server(Urls.getB2BIndexUrl() + "?aim=getorder&loginphonge=13800000001&statu=3").contains(SENT));
	}

	@Test
	public void confirmReceiptTellsWhyAnOrderCannotBeConfirmed() throws Exception {
		mActivity = login("13800000001", "123456");
		// Order ids paired by index with the toast each must produce: 4 waits for payment, 2 waits
		// for delivery, 3 has a refund applied, and 99 names no order.
		int[] ids = { 4, 2, 3, 99 };
		int[] messages = { R.string.theOrderWaitingPay, R.string.theOrderWaitingDelivery,
				R.string.theOrderHaveAppliedRefund, R.string.orderNoOrUserIdErrror };
		for (int i = 0; i < ids.length; i++) {
			Order order = new Order();
			order.setOrderId(ids[i]);
			// The task runs directly on a bare Order that carries only its id, with a throwaway
			// TextView, since only the toast is checked.
			new ConfirmReceiptTask(mActivity, order, new TextView(mActivity)).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			// Waiting for each task before starting the next keeps each toast tied to its own id.
			waitForTasks();
			assertEquals(mActivity.getString(messages[i]), latestToast());
		}
	}

	@Test
	public void deletingAnUnpaidOrderRemovesIt() throws Exception {
		openMyOrders();
		ListView list = tab(1);
		// The row view is built afresh by the adapter, and the click goes to that view's delete
		// button.
		click(row(list, UNPAID).findViewById(R.id.btnDeleteOrder));
		clickDialogButton(mActivity.getString(R.string.ok));
		assertEquals("订单已删除", latestToast());
		// The same ListView is read again. UNPAID was the only order on tab 1, so the list is now
		// empty.
		assertEquals(0, orderNos(list).size());
		// An empty statu asks for orders of every status, so UNPAID must be gone from all of them.
		assertFalse(server(Urls.getB2BIndexUrl() + "?aim=getorder&loginphonge=13800000001&statu=").contains(UNPAID));
	}

	@Test
	public void applyingForARefundOfAnItemMarksItApplied() throws Exception {
		View detail = openDetail(SENT);
		ExpandableListView items = (ExpandableListView) detail.findViewById(R.id.fgeList);
		// getChildView(0, 1, ...) builds the second line of the first group, the T-shirt line
		// bought twice, without scrolling to it.
		TextView button = (TextView) items.getExpandableListAdapter().getChildView(0, 1, true, null, items)
				.findViewById(R.id.tvApplyRefund);
		click(button);
		// The refund dialog is a DialogFragment looked up by tag in the static sB2BFm manager.
		View dialog = ((DialogFragment) B2BTransFragment.sB2BFm.findFragmentByTag("applyRefundDialogFragment")).getView();
		click(dialog.findViewById(R.id.btnSubmit));
		// The refund quantity starts at 0, so submitting at once is refused.
		assertEquals(mActivity.getString(R.string.numMustMoreThan0), latestToast());
		// Three presses go 0, 1, 2 and then try 3. The line holds only 2, so the third press gives
		// the max-number toast and the quantity stays at 2.
		for (int i = 0; i < 3; i++) {
			click(dialog.findViewById(R.id.tvJia));
		}
		assertEquals(mActivity.getString(R.string.canNotBeMoreThanMaxNum), latestToast());
		((Spinner) dialog.findViewById(R.id.spinnerReasons)).setSelection(2, false);
		// Waiting after the unanimated setSelection lets the spinner's listener take the third
		// reason before submit reads it.
		waitForTasks();
		click(dialog.findViewById(R.id.btnSubmit));
		assertEquals(mActivity.getString(R.string.submitSuccess), latestToast());
		assertEquals(mActivity.getString(R.string.haveAppliedRefund), button.getText().toString());
		assertFalse(button.isEnabled());
		// The stored refund carries number 2 at 69.00, so allprice is 69.00 × 2 = 138.00, and the
		// reason picked becomes the remark.
		assertTrue(server(Urls.getB2BIndexUrl() + "?aim=GetSalsreturn&loginPhone=13800000001").contains(
				"\"number\":2,\"price\":\"69.00\",\"allprice\":\"138.00\",\"ordercode\":\"" + SENT
						+ "\",\"title\":\"棉语纯棉圆领T恤\",\"img\":\"/upload/p3a.jpg\",\"remark\":\"商品与描述不符\""));
	}

	@Test
	public void theRefundTabListsTheRefundApplications() throws Exception {
		openMyOrders();
		ListView list = tab(5);
		// rows() leaves out the pull-to-refresh list's extra views, so the count covers refund
		// rows only: one for this user.
		assertEquals(1, rows(list).getCount());
		View row = rows(list).getView(0, null, list);
		// The fields are prefixed by labels, hence endsWith. The empty size leaves the comma just
		// before the closing bracket.
		assertTrue(text(row, R.id.tvName).endsWith("行囊双肩电脑包（黑色，）"));
		assertTrue(text(row, R.id.tvRemark).endsWith("颜色与图片不符"));
		assertTrue(text(row, R.id.tvOrderNo).endsWith("U2015020800003"));
	}

	@Test
	public void anOrdersPromotionItemOpensThePromotionDetail() throws Exception {
		openMyOrders();
		// The thumbnails of an order's lines sit in llImgs; the first one belongs to SENT's
		// promotion line.
		LinearLayout thumbnails = (LinearLayout) row(tab(0), SENT).findViewById(R.id.llImgs);
		click(thumbnails.getChildAt(0).findViewById(R.id.ivImg));
		// The promotion page opens as a fragment tagged promotion1.
		Fragment promotion = B2BTransFragment.sB2BFm.findFragmentByTag("promotion1");
		assertEquals("开学季耳机特惠", ((TextView) promotion.getView().findViewById(R.id.tvProductName)).getText().toString());
		((EditText) promotion.getView().findViewById(R.id.etNum)).setText("99999999999");	// too long for a quantity
		click(promotion.getView().findViewById(R.id.btnJia));
		// After the over-long entry, one press of plus gives 2, so the entry was not used as the
		// count to add to.
		assertEquals("2", text(promotion.getView(), R.id.etNum));
	}

	@Test
	public void theOrderListsPayButtonHandsTheTransactionNumberToThePayPlugin() throws Exception {
		openMyOrders();
		// The pay button of the unpaid row starts the pay plugin for a result.
		click(row(tab(1), UNPAID).findViewById(R.id.tvPay));
		IntentForResult pay = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(PayPluginActivity.class.getName(), pay.intent.getComponent().getClassName());
		String tn = pay.intent.getStringExtra(PayPluginActivity.EXTRA_TN);
		// The transaction number handed to the plugin must be the paycode the server lists for the
		// unpaid order at that moment.
		assertTrue(tn, server(Urls.getB2BIndexUrl() + "?aim=getorder&loginphonge=13800000001&statu=0").contains("\"paycode\":\"" + tn + "\""));
		// It must also differ from the fixed serial written here, so the click did not hand that
		// one over.
		assertFalse(tn.equals("201503120900000000004"));
	}

	/**
	 * Logs in as the seeded student and opens My orders from the user menu; tab, row and
	 * openDetail need this step first.
	 */
	private void openMyOrders() throws Exception {
		mActivity = login("13800000001", "123456");
		chooseUserMenuItem(mActivity, R.id.myOrders);
	}

	/** Opens the i-th status tab of My orders and returns its list. */
	private ListView tab(int i) throws Exception {
		// The status tabs live in the HOME_PAGE fragment of the static sB2BFm manager.
		Fragment home = B2BTransFragment.sB2BFm.findFragmentByTag("HOME_PAGE");
		TabHost tabs = (TabHost) home.getView().findViewById(android.R.id.tabhost);
		// Clicking the tab makes it current and creates its child fragment, which is tagged with
		// the tab's tag.
		click(tabs.getTabWidget().getChildTabViewAt(i));
		String tag = tabs.getCurrentTabTag();
		View list = home.getChildFragmentManager().findFragmentByTag(tag).getView();
		// The PullToRefreshListView wraps the ListView that holds the rows.
		return ((PullToRefreshListView) list.findViewById(R.id.ptrlvOrders)).getRefreshableView();
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// When the list has header or footer views, its adapter is a HeaderViewListAdapter.
		// Unwrapping it makes positions and counts cover data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static List<String> orderNos(ListView list) {
		List<String> nos = new ArrayList<String>();
		// rows() is asked anew on each pass, and a list with no adapter yet gives an empty result.
		for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
			String text = text(rows(list).getView(i, null, list), R.id.tvOrderNo);
			// The number follows the full-width colon of the label. With no colon, indexOf gives
			// -1 and the whole text is kept.
			nos.add(text.substring(text.indexOf('：') + 1));
		}
		return nos;
	}

	private static View row(ListView list, String orderNo) {
		// An order number not in the list gives position -1, which is passed to getView as it is.
		return rows(list).getView(orderNos(list).indexOf(orderNo), null, list);
	}

	private View openDetail(String orderNo) throws Exception {
		openMyOrders();
		// Details are always opened from tab 0, which lists every order.
		click(row(tab(0), orderNo).findViewById(R.id.btnOrderDetail));
		View detail = B2BTransFragment.sB2BFm.findFragmentByTag("ORDER_DETAIL").getView();
		// a pass of layout gives the item list its rows
		View decor = mActivity.getWindow().getDecorView();
		// Exact specs of 480 by 4000 pixels make the page tall enough for every line and the
		// parcel text to be laid out.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 4000);
		return detail;
	}

}

/*
 * Walks the shopping screens of B2BAgentMallActivity under Robolectric as a logged-in student:
 * goods tabs with paging, an item's detail page, adding to the cart, buying now, and the search
 * dialog. The helpers find views through the fragment manager. Each goods tab's content fragment
 * is tagged with its tab name, the right-hand pane is whatever fragment sits in slidingContainer,
 * and the search dialog is the DialogFragment tagged dialog_b2b_search. Outcomes are read from the
 * latest toast, the cart badge tvCartNum, and row titles built through each list's adapter, so
 * rows off screen count too.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.velreren.b2.fragment.CartFragment;
import com.velreren.b2.fragment.ItemDetailFragment;
import com.velreren.flow.HackyViewPager;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.server.MallServer;

/** J7–J11: browse a tab, item detail, add to cart, buy now, search; as the student 13800000001. */
public class ShoppingJobsTest extends AppTestSupport {

	@Test
	public void tabListsItsTypeAndLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// There are seven goods tabs; the first, 推荐, shows 12 items on its first page.
		assertEquals(7, tabHost.getTabWidget().getTabCount());
		assertEquals(12, titles(list(activity, "推荐")).size());

		// Tab 4 is 美妆, and its fragment is found by that tag.
		click(tabHost.getTabWidget().getChildTabViewAt(4));
		ListView list = list(activity, "美妆");
		assertEquals(listOf("水漾保湿面霜", "水漾清爽洁面乳", "花颜玫瑰精华水"), titles(list));

		// The last adapter position is the footer; selecting it makes the list ask for more.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitForTasks();
		// page 2 of the type is asked for and is empty
		assertEquals("没有更多美妆产品！", latestToast());
	}

	@Test
	public void aTabWithoutGoodsSaysItHasNone() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		click(((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(5));
		assertEquals("没有零食产品！", latestToast());
		assertEquals(0, titles(list(activity, "零食")).size());
	}

	@Test
	public void itemDetailShowsPricesStockOptionsImagesAndDescription() throws Exception {
		View detail = openItem(login("13800000001", "123456"), 2, "棉语纯棉圆领T恤");
		List<String> texts = shownTexts(detail);
		// The page shows the list price, the sale price, the stock of 100 and both spinner
		// prompts.
		assertTrue(texts.toString(), texts.containsAll(listOf("棉语纯棉圆领T恤", "￥99.00", "￥69.00", "100", "请选择颜色", "请选择码数")));
		// The image pager has one page per image, two for this item.
		assertEquals(2, ((HackyViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("http://campus.mall.example/json/productdesc.aspx?id=3",
				shadowOf((WebView) detail.findViewById(R.id.webkit)).getLastLoadedUrl());
	}

	@Test
	public void addToCartSaysSoAndTheBadgeGrows() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		View detail = openItem(activity, 2, "棉语纯棉圆领T恤");
		select(detail, R.id.spinner_colors, 2);
		select(detail, R.id.spinner_sizes, 3);
		click(detail.findViewById(R.id.tvJia));
		click(detail.findViewById(R.id.btnAddToCart));
		assertEquals("已加入购物车", latestToast());
		// The quantity starts at 1, and one plus press makes it 2, which the badge then shows.
		assertEquals("2", ((TextView) activity.findViewById(R.id.tvCartNum)).getText().toString());
		assertTrue(activity.findViewById(R.id.tvCartNum).isShown());
	}

	@Test
	public void addToCartAsksForColourSizeAndAQuantity() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		View detail = openItem(activity, 2, "棉语纯棉圆领T恤");
		click(detail.findViewById(R.id.btnAddToCart));
		assertEquals("请选择颜色", latestToast());
		select(detail, R.id.spinner_colors, 1);
		click(detail.findViewById(R.id.btnAddToCart));
		assertEquals("请选择码数", latestToast());
		select(detail, R.id.spinner_sizes, 1);
		// One minus press from 1 gives 0; the stepper goes down to 0, but buying at 0 is refused.
		click(detail.findViewById(R.id.tvJian));
		assertEquals("0", ((EditText) detail.findViewById(R.id.etNum)).getText().toString());
		click(detail.findViewById(R.id.btnSettleAccounts));
		assertEquals("数量应该大于0！", latestToast());
		// Nothing was added, so the badge stays hidden and the pane still holds the detail.
		assertFalse(activity.findViewById(R.id.tvCartNum).isShown());
		assertTrue(pane(activity) instanceof ItemDetailFragment);
	}

	@Test
	public void outOfStockItemIsNotAdded() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		View detail = openItem(activity, 2, "动力运动休闲裤");
		select(detail, R.id.spinner_colors, 1);
		select(detail, R.id.spinner_sizes, 1);
		// stock 0: the stepper does not go up
		click(detail.findViewById(R.id.tvJia));
		// With stock 0, the quantity stays at its starting 1, and adding is refused.
		assertEquals("1", ((EditText) detail.findViewById(R.id.etNum)).getText().toString());
		click(detail.findViewById(R.id.btnAddToCart));
		assertEquals("库存不足！", latestToast());
		assertFalse(activity.findViewById(R.id.tvCartNum).isShown());
	}

	@Test
	public void buyNowAddsTheItemAndOpensTheCart() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		View detail = openItem(activity, 4, "水漾保湿面霜");
		// Buy now is pressed here without choosing a colour or size, and the item is still added.
		click(detail.findViewById(R.id.btnSettleAccounts));
		assertEquals("已加入购物车", latestToast());
		// The pane is replaced by the cart, which lists the item just bought.
		Fragment cart = pane(activity);
		assertTrue(cart instanceof CartFragment);
		assertTrue(shownTexts(cart.getView()).contains("水漾保湿面霜"));
	}

	@Test
	public void searchByTypeAndBrandListsTheMatchesAndOpensOne() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		Dialog dialog = openSearch(activity);
		GridView brands = (GridView) dialog.findViewById(R.id.gridBrand);
		// The brand grid holds ten brands.
		assertEquals(10, brands.getAdapter().getCount());
		click(((GridView) dialog.findViewById(R.id.gridType)).getChildAt(1)); // 服饰
		click(brands.getChildAt(2)); // 棉语
		// btnSave runs the search and puts the result list in the pane.
		click(dialog.findViewById(R.id.btnSave));
		ListView result = (ListView) pane(activity).getView().findViewById(android.R.id.list);
		assertEquals(listOf("棉语纯棉圆领T恤"), titles(result));

		// Tapping the result's thumbnail opens that item's detail.
		click(result.getChildAt(0).findViewById(R.id.thumbnail));
		assertTrue(pane(activity) instanceof ItemDetailFragment);
		assertTrue(shownTexts(pane(activity).getView()).contains("棉语纯棉圆领T恤"));

		// a search that differs only in its keyword gets its own result; the same search its own again
		assertEquals(listOf("书香高等数学（第七版）"), searchBooks(activity, "数学"));
		assertEquals(listOf("书香考研英语词汇"), searchBooks(activity, "英语"));
		assertEquals(listOf("书香高等数学（第七版）"), searchBooks(activity, "数学"));
	}

	@Test
	public void searchWithoutMatchesSaysThereAreNone() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		Dialog dialog = openSearch(activity);
		((EditText) dialog.findViewById(R.id.etSearch)).setText("不存在的东西");
		click(dialog.findViewById(R.id.btnSave));
		assertEquals("没有产品！", latestToast());
		assertEquals(0, titles((ListView) pane(activity).getView().findViewById(android.R.id.list)).size());
	}

	@Test
	public void searchAfterTheBrandsFailedToLoadStillSearches() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		// The back end is down only while the dialog opens, so the brand list fails to load; the
		// back end is running again before the search is sent.
		MallServer.stop();
		Dialog dialog = openSearch(activity);
		MallServer.start();
		((EditText) dialog.findViewById(R.id.etSearch)).setText("数学");
		click(dialog.findViewById(R.id.btnSave));
		assertEquals(listOf("书香高等数学（第七版）"), titles((ListView) pane(activity).getView().findViewById(android.R.id.list)));
	}

	/**
	 * Builds a mutable list, so that equals can compare it with the titles read from a list.
	 */
	private static List<String> listOf(String... s) {
		List<String> l = new ArrayList<String>();
		for (String x : s) {
			l.add(x);
		}
		return l;
	}

	private static Fragment pane(B2BAgentMallActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.slidingContainer);
	}

	private static ListView list(B2BAgentMallActivity activity, String tab) {
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tab).getView()
				.findViewById(android.R.id.list);
	}

	/** The titles of the item rows (the footer left out), as the adapter makes them. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The footer views come last in the adapter, so subtracting their count leaves the item
		// rows; a list without an adapter gives none.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text1)).getText().toString());
		}
		return titles;
	}

	/** Switches to a tab and taps the image of the named item; returns the detail pane's view. */
	private static View openItem(B2BAgentMallActivity activity, int tab, String title) throws Exception {
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		click(tabHost.getTabWidget().getChildTabViewAt(tab));
		ListView list = list(activity, tabHost.getCurrentTabTag());
		// A title not on the tab gives position -1, which is passed to getView as it is.
		int position = titles(list).indexOf(title);
		// The row is built through the adapter, so an item below the visible rows can be opened as
		// well.
		click(list.getAdapter().getView(position, null, list).findViewById(R.id.thumbnail));
		return pane(activity).getView();
	}

	private static void select(View detail, int spinnerId, int position) throws Exception {
		((Spinner) detail.findViewById(spinnerId)).setSelection(position);
		// Waiting lets the spinner's selection listener run before the next step reads the choice.
		waitForTasks();
	}

	/** Searches the keyword with 文体 and 书香 ticked; returns the titles listed. */
	private static List<String> searchBooks(B2BAgentMallActivity activity, String keyword) throws Exception {
		Dialog dialog = openSearch(activity);
		// Type grid child 5 is 文体.
		click(((GridView) dialog.findViewById(R.id.gridType)).getChildAt(5));
		GridView brands = (GridView) dialog.findViewById(R.id.gridBrand); // 书香 is below the grid's fold
		// Position 9 is built through the adapter, since the grid has made no child view for it.
		click(brands.getAdapter().getView(9, null, brands));
		((EditText) dialog.findViewById(R.id.etSearch)).setText(keyword);
		click(dialog.findViewById(R.id.btnSave));
		return titles((ListView) pane(activity).getView().findViewById(android.R.id.list));
	}

	private static Dialog openSearch(B2BAgentMallActivity activity) throws Exception {
		click(activity, R.id.search);
		// The search menu item shows a DialogFragment; its Dialog holds the grids, the keyword
		// field and btnSave.
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_b2b_search")).getDialog();
	}
}

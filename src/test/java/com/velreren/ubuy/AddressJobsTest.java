/*
 * Tests the delivery-address dialog reached from My orders and the address form on the settlement
 * page, including its three cascading region spinners. Tests log in, open the dialog through
 * openAddresses, and act through clicks that wait for the app's tasks. They then check both the
 * list views and what the server now holds through server(SHIPS). The region spinners are backed
 * by cursors whose third column is the name. awaitRegion polls until a spinner shows the wanted
 * name and no region fill is running, because the lists load on loaders and threads of their own.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.utils.Urls;
import com.velreren.data.tools.HttpTools;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Delivery addresses from the home page (J27) with the region spinners (issue 8). */
public class AddressJobsTest extends AppTestSupport {

	/**
	 * Query for the test user's addresses, used to check which saves and deletes reached the
	 * server.
	 */
	private static final String SHIPS = Urls.getB2BIndexUrl() + "?aim=getship&mobile=13800000001";

	/**
	 * Set by openAddresses or by the settlement test, and used afterwards to read string
	 * resources.
	 */
	private B2BAgentMallActivity mActivity;

	@Test
	public void manageAddressListsTheAddressesTheFirstChosen() throws Exception {
		View dialog = openAddresses();
		ListView list = (ListView) dialog.findViewById(R.id.lvAddress);
		// The test user starts with one address, and it is chosen by default.
		assertEquals(1, list.getAdapter().getCount());
		CompoundButton first = firstRadio(list);
		assertTrue(first.isChecked());
		assertTrue(first.getText().toString(), first.getText().toString().contains("收件地址：广东广州市海珠区新港西路135号"));

		// the form's 返回 closes it, and the list shows again
		click(dialog.findViewById(R.id.btnAddAddress));
		click(dialog.findViewById(R.id.btnReturn));
		// After the form's return button, the save button no longer exists under the dialog's
		// view.
		assertEquals(null, dialog.findViewById(R.id.btnSaveAddress));
		assertEquals(1, ((ListView) dialog.findViewById(R.id.lvAddress)).getAdapter().getCount());
	}

	@Test
	public void addingAnAddressSendsTheChosenRegionNames() throws Exception {
		View dialog = openAddresses();
		click(dialog.findViewById(R.id.btnAddAddress));
		Spinner province = (Spinner) dialog.findViewById(R.id.spinner_provinces);
		Spinner city = (Spinner) dialog.findViewById(R.id.spinner_city);
		Spinner county = (Spinner) dialog.findViewById(R.id.spinner_county);
		// the form starts from the first address: its three names are preselected
		assertEquals(31, awaitRegion(province, "广东省").size());
		assertEquals(21, awaitRegion(city, "广州市").size());
		// get(2) is the third county name in the list.
		assertEquals("海珠区", awaitRegion(county, "海珠区").get(2));
		// Province position 22 refills the city and county lists, so both are awaited in turn
		// before a county is chosen.
		choose(province, 22);
		awaitRegion(city, "成都市");
		awaitRegion(county, "锦江区");
		choose(county, 3);
		awaitRegion(county, "武侯区");
		type(dialog, R.id.etConsignee, "李雷");
		type(dialog, R.id.etStreet, "武侯祠大街1号");
		click(dialog.findViewById(R.id.btnSaveAddress));
		assertEquals(mActivity.getString(R.string.saveSuccess), latestToast());
		// The server record now holds the new address with the names chosen in the spinners, and
		// the original address is still there.
		assertTrue(server(SHIPS).contains("\"name\":\"李雷\",\"province\":\"四川\",\"city\":\"成都市\",\"area\":\"武侯区\",\"address\":\"武侯祠大街1号\""));
		assertTrue(server(SHIPS).contains("\"area\":\"海珠区\",\"address\":\"新港西路135号"));
		ListView list = (ListView) dialog.findViewById(R.id.lvAddress);
		// The new address is listed first and is the one checked.
		assertEquals(2, list.getAdapter().getCount());
		CompoundButton first = firstRadio(list);
		assertTrue(first.isChecked() && first.getText().toString().contains("四川成都市武侯区武侯祠大街1号"));
	}

	@Test
	public void editingAnAddressSavesItsChanges() throws Exception {
		// edit() waits until the county of the first address is shown, so the form is fully filled
		// before the street is changed.
		View dialog = edit(openAddresses());
		type(dialog, R.id.etStreet, "新港西路135号中山大学学生宿舍5栋101");
		click(dialog.findViewById(R.id.btnSaveAddress));
		assertEquals(mActivity.getString(R.string.saveSuccess), latestToast());
		assertTrue(server(SHIPS).contains("{\"id\":1,\"name\":\"张三\",\"province\":\"广东\",\"city\":\"广州市\",\"area\":\"海珠区\","
				+ "\"address\":\"新港西路135号中山大学学生宿舍5栋101\""));
	}

	@Test
	public void anEmptyStreetOrPhoneIsNotSaved() throws Exception {
		View dialog = edit(openAddresses());
		// The street is validated before the phone. Each empty field gets its own toast and
		// nothing is sent, which the last assertion confirms against the unchanged server address.
		type(dialog, R.id.etStreet, "");
		click(dialog.findViewById(R.id.btnSaveAddress));
		assertEquals(mActivity.getString(R.string.streetIsEmpty), latestToast());
		type(dialog, R.id.etStreet, "新街");
		type(dialog, R.id.etPhone, "");
		click(dialog.findViewById(R.id.btnSaveAddress));
		assertEquals(mActivity.getString(R.string.phoneNumIsEmpty), latestToast());
		assertTrue(server(SHIPS).contains("\"address\":\"新港西路135号中山大学学生宿舍3栋201\""));
	}

	@Test
	public void deletingAnAddressRemovesIt() throws Exception {
		ListView list = (ListView) openAddresses().findViewById(R.id.lvAddress);
		// Delete asks for confirmation. clickDialogButton finds the OK button by its text,
		// whichever side it sits on.
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.ibtnDelete));
		clickDialogButton(mActivity.getString(R.string.ok));
		assertEquals(mActivity.getString(R.string.deleteSuccess), latestToast());
		assertEquals(0, list.getAdapter().getCount());
		// With its only address gone, the server returns an empty ships array.
		assertEquals("{\"ships\":[]}", server(SHIPS));
	}

	@Test
	public void twoDeletesInARowRemoveTheirAddressesAndKeepTheChosenOne() throws Exception {
		// Two more addresses are added directly on the server, so the list has three rows when the
		// dialog opens.
		server(Urls.getB2BIndexUrl(), "aim", "addship", "mobile", "13800000001", "name", "李雷");
		server(Urls.getB2BIndexUrl(), "aim", "addship", "mobile", "13800000001", "name", "韩梅梅");
		// After opening, the third row's radio (child 0 of that row) is clicked to make it the
		// chosen one.
		ListView list = (ListView) openAddresses().findViewById(R.id.lvAddress);
		((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(0).performClick();
		// the second row's delete is tapped before the first one is done
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.ibtnDelete));
		// The first confirmation is kept open while the second row's delete is clicked, so two
		// dialogs are pending at once.
		AlertDialog first = (AlertDialog) latestDialog();
		click(list.getAdapter().getView(1, null, list).findViewById(R.id.ibtnDelete));
		AlertDialog second = (AlertDialog) latestDialog();
		// Both dialogs are answered with their negative-slot button, which confirms here: the list
		// then drops to one row.
		click(first.getButton(AlertDialog.BUTTON_NEGATIVE));
		click(second.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(1, list.getAdapter().getCount());
		// The remaining row is the one the test expects, and it is still checked.
		assertTrue(firstRadio(list).isChecked() && firstRadio(list).getText().toString().contains("收件人：张三"));
	}

	@Test
	public void inTheSettlementAnAddedAddressIsChosenUnlessAnotherIs() throws Exception {
		// Puts one item in the cart so settlement can start.
		HttpTools.toString(Urls.getB2BIndexUrl() + "?aim=addshopcar&phone=13800000001&productid=2&pnum=1", null, 1);
		mActivity = login("13800000001", "123456");
		// The cart badge's parent is the clickable cart entry.
		click((View) mActivity.findViewById(R.id.tvCartNum).getParent());
		click(mActivity, R.id.btnSettleAccounts);
		click(mActivity, R.id.btnAddAddress);
		View form = mActivity.findViewById(R.id.settlementOptionsContainer);
		// The settlement form preselects the existing address's region, so waiting on its county
		// covers all three spinners.
		awaitRegion((Spinner) form.findViewById(R.id.spinner_county), "海珠区");
		type(form, R.id.etConsignee, "李雷");
		click(form.findViewById(R.id.btnSaveAddress));
		ListView list = (ListView) mActivity.findViewById(R.id.lvAddress);
		assertEquals(2, list.getAdapter().getCount());
		// In settlement, a newly added address becomes the chosen one.
		assertTrue(firstRadio(list).isChecked() && firstRadio(list).getText().toString().contains("收件人：李雷"));
		((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
		// Choosing the second row, the original address, before submitting must send that address.
		// The linkman in the order detail shows which one was sent.
		click(mActivity, R.id.btnSubmitOrder);
		// Reads the id of the first order in the server's list for statu=0.
		int orderId = new JSONObject(server(Urls.getB2BIndexUrl() + "?aim=getorder&loginphonge=13800000001&statu=0")).getJSONArray("orders")
				.getJSONObject(0).getInt("orderid");
		assertTrue(server(Urls.getB2BIndexUrl() + "?aim=orderdetail&orderid=" + orderId).contains("\"linkman\":\"张三\""));
	}

	/** The radio button of the first row (the adapter renumbers its id). */
	private static CompoundButton firstRadio(ListView list) {
		// Getting row 0 with no convertView builds a fresh row, and its first child is the radio
		// button.
		return (CompoundButton) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
	}

	/** Logs in, opens My orders and its 管理地址 button; returns the address dialog's view. */
	private View openAddresses() throws Exception {
		// Keeps the activity in mActivity so tests can read string resources afterwards.
		mActivity = login("13800000001", "123456");
		chooseUserMenuItem(mActivity, R.id.myOrders);
		// The home page is found through the static B2BTransFragment.sB2BFm under the tag
		// HOME_PAGE. The address dialog is a child fragment of it.
		Fragment home = B2BTransFragment.sB2BFm.findFragmentByTag("HOME_PAGE");
		click(home.getView().findViewById(R.id.btnManageAddress));
		return ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("addressDialogFragment")).getView();
	}

	/** Opens the first address for editing once its region names are preselected. */
	private static View edit(View dialog) throws Exception {
		ListView list = (ListView) dialog.findViewById(R.id.lvAddress);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.ibtnEdit));
		// Waits for the county of the first address, which also waits out any region fill still
		// running.
		awaitRegion((Spinner) dialog.findViewById(R.id.spinner_county), "海珠区");
		return dialog;
	}

	/**
	 * Waits until the spinner shows selected (and lists names, when given): the region rows come
	 * in on threads and loaders of their own. Returns the names listed.
	 */
	private static List<String> awaitRegion(Spinner spinner, String selected, String... names) throws Exception {
		// Up to 200 rounds of waitForTasks. A round repeats while a region fill runs or the
		// selection (and, when names are given, the whole list) does not match. Each waitForTasks
		// needs three quiet checks of at least 20 ms, so 200 rounds take at least 12 seconds.
		for (int i = 0; i < 200 && (regionFilling() || !(selected.equals(selected(spinner))
				&& (names.length == 0 || names(spinner).equals(Arrays.asList(names))))); i++) {
			waitForTasks();
		}
		// If the wait ran out, these assertions fail and show the actual values.
		assertEquals(selected, selected(spinner));
		if (names.length > 0) {
			assertEquals(Arrays.asList(names), names(spinner));
		}
		return names(spinner);
	}

	private static List<String> names(Spinner spinner) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(((Cursor) spinner.getItemAtPosition(i)).getString(2));	// _id, code, name
		}
		return names;
	}

	private static String selected(Spinner spinner) {
		Cursor row = (Cursor) spinner.getSelectedItem();
		// A spinner with no rows has no selected item and gives null, which never equals a wanted
		// name.
		return row == null ? null : row.getString(2);
	}

	private static void choose(Spinner spinner, int position) throws Exception {
		// Selects without animation. Later awaitRegion calls wait for the dependent spinners to
		// refill.
		spinner.setSelection(position, false);
		waitForTasks();
	}

}

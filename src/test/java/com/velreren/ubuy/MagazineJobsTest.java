/*
 * Starts MagazineReaderActivity with a B2CItem under the "item" extra and waits for its background
 * loading. It then checks paging, the timed hiding and tap-to-show of the action bar and controls,
 * and the last-page toast. The buy button leads to B2CBeautyGoodActivity with phone-code login and
 * a server cart row. It also covers a missing item and a product without pages. The static
 * ConstB2.isB2CInBuy_MZ that buying sets is reset after every test.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.fragment.CartFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.library.MagazineReaderActivity;
import com.velreren.mallLib.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The magazine reader as other apps start it: the extra "item" (J40, J41). */
public class MagazineJobsTest extends AppTestSupport {

	@After
	public void leaveBrandMallMode() {
		ConstB2.isB2CInBuy_MZ = false;	// static: the reader's purchase sets it for the process
	}

	private static MagazineReaderActivity open(B2CItem item) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineReaderActivity.class);
		// A null item leaves the extra off entirely, for the case where the reader must ask to
		// reopen.
		if (item != null) {
			intent.putExtra("item", item);
		}
		MagazineReaderActivity activity = Robolectric.buildActivity(MagazineReaderActivity.class, intent).setup().get();
		waitForTasks();
		return activity;
	}

	/** The magazine as the mall's item list hands it over (seed product 7 has three pages) */
	private static B2CItem magazine(int id) {
		B2CItem item = new B2CItem();
		item.setId(id);
		item.setTitle("水漾保湿面霜");
		item.setSupplierLoginName("sup04");
		item.setDiscountPrice("128");
		item.setImgUrl1("/upload/p7.jpg");
		return item;
	}

	private static void idleFor(long millis) throws InterruptedException {
		// Moves the main looper's clock forward so delayed hide and show steps run, then waits for
		// posted tasks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		waitForTasks();
	}

	@Test
	public void readsTheMagazinePageByPage() throws Exception {
		MagazineReaderActivity activity = open(magazine(7));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.fullscreen_content);
		View controls = activity.findViewById(R.id.fullscreen_content_controls);
		assertEquals(3, pager.getAdapter().getCount());
		// The reader hides the action bar and slides the controls down on its own after start.
		idleFor(500);	// the first hide
		assertFalse(activity.getSupportActionBar().isShowing());
		assertTrue(controls.getTranslationY() > 0);

		View page = pager.getChildAt(0);
		// Polls up to 100 × 20 ms of looper time for the first page's image to load.
		for (int i = 0; i < 100 && ((ImageView) page.findViewById(R.id.image)).getDrawable() == null; i++) {
			idleFor(20);
		}
		assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
		// Each tap on a page toggles the action bar.
		click(page);
		assertTrue(activity.getSupportActionBar().isShowing());
		click(page);
		assertFalse(activity.getSupportActionBar().isShowing());

		// Index 2 is the last of three pages. Reaching it shows the buy hint and brings the bar
		// and controls back, with translation 0.
		pager.setCurrentItem(2);
		idleFor(500);
		assertEquals("这是最后一页，可以购买完整版！", latestToast());
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals(0f, controls.getTranslationY(), 0f);
	}

	@Test
	public void buysTheFullMagazineIntoTheB2CCart() throws Exception {
		MagazineReaderActivity reader = open(magazine(7));
		// dummy_button is the buy button; it starts the mall with the magazine.
		click(reader, R.id.dummy_button);
		Intent buy = shadowOf(reader).getNextStartedActivity();
		assertEquals(B2CBeautyGoodActivity.class.getName(), buy.getComponent().getClassName());
		B2CBeautyGoodActivity mall = Robolectric.buildActivity(B2CBeautyGoodActivity.class, buy).setup().get();
		waitForTasks();

		// The mall asks for a phone-code login in a dialog fragment. The invite-code field stays
		// hidden for this login.
		View login = ((DialogFragment) mall.getSupportFragmentManager().findFragmentByTag("iblDialogFragment")).getView();
		assertFalse(login.findViewById(R.id.etInvateCode).isShown());
		((EditText) login.findViewById(R.id.etPhoneNum)).setText("13700000009");
		Button getCode = (Button) login.findViewById(R.id.btnGetPhoneCheckCode);
		click(getCode);
		((EditText) login.findViewById(R.id.etPhoneCheckCode)).setText("0009");	// the stand-in's code: the last four digits
		click(login.findViewById(R.id.btnLogin));

		// After login the magazine is added and the cart fragment replaces the container.
		assertEquals(mall.getString(R.string.addSuccess), latestToast());
		assertTrue(mall.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CartFragment);
		// Reads the cart straight from the retail server: exactly one row, for product 7.
		JSONObject cart = new JSONObject(HttpTools.toString(
				"http://www.retail-mall.example/json/index.aspx?aim=shopcar&loginid=13700000009", null, 1));
		assertEquals(1, cart.getJSONArray("mycar").length());
		assertEquals(7, cart.getJSONArray("mycar").getJSONObject(0).getInt("productid"));
	}

	@Test
	public void withoutItemAsksToReopenAndCloses() throws Exception {
		MagazineReaderActivity activity = open(null);
		assertEquals(activity.getString(R.string.reOpen), latestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyPageListSaysSorry() throws Exception {
		MagazineReaderActivity activity = open(magazine(8));	// product 8 has no magazine pages
		assertEquals(activity.getString(R.string.sorry_data_empty), latestToast());
		// With no pages the pager gets no adapter at all.
		assertEquals(null, ((ViewPager) activity.findViewById(R.id.fullscreen_content)).getAdapter());
	}
}

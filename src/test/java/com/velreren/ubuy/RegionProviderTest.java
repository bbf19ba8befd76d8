/*
 * Checks that RegionLoader fills its three spinner adapters, province first and then city. It also
 * checks that the region content provider stores each level only when that level is asked for,
 * keeps a code once, and notifies observers of that level's URI. The loader's fills run off the
 * main thread, so await polls waitForTasks until an adapter reaches its expected count. count
 * reads a cursor's size and closes it.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.velreren.adapter.MySimpleCursorAdapter;
import com.velreren.mallLib.R;
import com.velreren.region.loader.RegionLoader;
import com.velreren.region.provider.RegionContract;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The region provider's tables: filled a level at a time from the bundled table, read by parent code. */
public class RegionProviderTest extends AppTestSupport {

	@Test
	public void aLevelIsCopiedFromTheBundledTableWhenItsQueryComesBackEmpty() throws Exception {
		// A plain FragmentActivity gives the loader its context and loader manager; no app screen
		// is needed.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		String[] levels = { "province_name", "city_name", "county_name" };
		MySimpleCursorAdapter[] adapters = new MySimpleCursorAdapter[3];
		for (int i = 0; i < 3; i++) {
			// Each adapter starts with no cursor and shows one level's name column in text1.
			adapters[i] = new MySimpleCursorAdapter(activity, R.layout.item_my_spinner, null, new String[] { levels[i] },
					new int[] { android.R.id.text1 }, 0);
		}
		RegionLoader loader = new RegionLoader(activity, adapters);
		// The provinces load as soon as the loader is made, with no further call: 31 rows.
		await(adapters[0], 31);
		// Asking for province 44's cities fills the city level: 21 rows.
		loader.updateCity("44");
		await(adapters[1], 21);
		ContentResolver resolver = activity.getContentResolver();
		assertEquals(21, count(resolver.query(RegionContract.City.CONTENT_URI, null, null, null, null)));
		// The city table holds just the 21 rows copied for province 44. No county was asked for,
		// so that table is still empty.
		assertEquals(0, count(resolver.query(RegionContract.County.CONTENT_URI, null, null, null, null)));
		Cursor cities = resolver.query(RegionContract.City.CONTENT_URI, null, "province_code=?", new String[] { "44" }, null);
		cities.moveToLast();
		// The last city of province 44 is expected to be 云浮市, with code 4453.
		assertEquals("云浮市", cities.getString(cities.getColumnIndex("city_name")));
		assertEquals("4453", cities.getString(cities.getColumnIndex("city_code")));
	}

	@Test
	public void anInsertKeepsACodeOnceAndTellsTheObserversOfItsLevel() throws Exception {
		ContentResolver resolver = Robolectric.buildActivity(FragmentActivity.class).setup().get().getContentResolver();
		final boolean[] told = new boolean[1];
		resolver.registerContentObserver(RegionContract.County.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				told[0] = true;
			}
		});
		ContentValues county = new ContentValues();
		county.put("county_code", "440106");
		county.put("county_name", "天河区");
		county.put("city_code", "4401");
		// The same values are inserted twice, and only one row may remain for city 4401.
		resolver.bulkInsert(RegionContract.County.CONTENT_URI, new ContentValues[] { county, county });
		waitForTasks();
		assertTrue(told[0]);
		assertEquals(1, count(resolver.query(RegionContract.County.CONTENT_URI, null, "city_code=?", new String[] { "4401" }, null)));
		assertEquals(0, count(resolver.query(RegionContract.County.CONTENT_URI, null, "city_code=?", new String[] { "4403" }, null)));
	}

	/** Waits for the loader: the fills run on threads of their own. */
	private static void await(MySimpleCursorAdapter adapter, int count) throws Exception {
		// Up to 200 rounds of waiting, stopping early once the count is reached; the final assert
		// fails if it never is.
		for (int i = 0; i < 200 && adapter.getCount() < count; i++) {
			waitForTasks();
		}
		waitForTasks();
		assertEquals(count, adapter.getCount());
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}

/*
 * Drives three linked region lists (province, city and county) from the region content provider
 * using support-library cursor loaders, and hands each loaded cursor to its adapter. The
 * constructor starts all three loaders and registers one content observer per table URI, which
 * forces the matching loader to reload on change. When a load returns no rows, a background thread
 * copies the matching rows from RegionDB into the provider with bulkInsert. The resulting change
 * notification triggers the reload that fills the list. updateCity and updateCounty record the
 * chosen parent code and restart the child loader, and those stored codes decide which subset is
 * copied.
 */
package com.velreren.region.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.velreren.adapter.MySimpleCursorAdapter;
import com.velreren.region.db.RegionDB;
import com.velreren.region.provider.RegionContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionLoader implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int LOADER_PROVINCE_ID = 0;
	private static final int LOADER_CITY_ID = 1;
	private static final int LOADER_COUNTY_ID = 2;
	private Context context;
	private LoaderManager loaderManager;
	private MySimpleCursorAdapter provinceAdapter;
	private MySimpleCursorAdapter cityAdapter;
	private MySimpleCursorAdapter countyAdapter;
	
	private String provinceCode;
	private String cityCode;

	/**
	 * Adapters must be passed in the order province, city, county, and context must be a
	 * FragmentActivity for the cast below. All three loaders start at once, so city and county
	 * start without a parent code.
	 */
	public RegionLoader(Context context,
			MySimpleCursorAdapter... areaAdapters) {
		this.context = context;
		this.provinceAdapter = areaAdapters[0];
		this.cityAdapter = areaAdapters[1];
		this.countyAdapter = areaAdapters[2];
		loaderManager = ((FragmentActivity) context)
				.getSupportLoaderManager();
		loaderManager.initLoader(LOADER_PROVINCE_ID, null, this);
		loaderManager.initLoader(LOADER_CITY_ID, null, this);
		loaderManager.initLoader(LOADER_COUNTY_ID, null, this);
		
		// Each observer watches its table's URI and descendants and forces a reload when the
		// provider reports a change; this is how rows copied in by the load methods reach the
		// lists. The Handler ties callbacks to the constructing thread's looper.
		context.getContentResolver().registerContentObserver(
				RegionContract.Province.CONTENT_URI, true, new ContentObserver(new Handler()){

					@Override
					public void onChange(boolean selfChange) {
						Loader<Cursor> loader = loaderManager.getLoader(LOADER_PROVINCE_ID);
						if (loader != null) {
							loader.forceLoad();
						}
					}
				});
		
		context.getContentResolver().registerContentObserver(
				RegionContract.City.CONTENT_URI, true, new ContentObserver(new Handler()){

			@Override
			public void onChange(boolean selfChange) {
				Loader<Cursor> loader = loaderManager.getLoader(LOADER_CITY_ID);
				if (loader != null) {
					loader.forceLoad();
				}
			}
		});
		
		context.getContentResolver().registerContentObserver(
				RegionContract.County.CONTENT_URI, true, new ContentObserver(new Handler()){

			@Override
			public void onChange(boolean selfChange) {
				Loader<Cursor> loader = loaderManager.getLoader(LOADER_COUNTY_ID);
				if (loader != null) {
					loader.forceLoad();
				}
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		switch (id) {
    	case LOADER_PROVINCE_ID:
    		cursorLoader = new CursorLoader(context,
    				RegionContract.Province.CONTENT_URI, 
    				null, 
    				null, 
    				null, 
    				null);
    		break;
    	case LOADER_CITY_ID:
    		// With no args, as on the first init, the selection compares province_code against an
    		// empty string.
    		String pCode = args == null ?"" : args.getString("province_code");
    		cursorLoader = new CursorLoader(context,
    				RegionContract.City.CONTENT_URI, 
    				null, 
    				"province_code=?", 
    				new String[]{pCode}, 
    				null);
    		break;
    	case LOADER_COUNTY_ID:
    		String cCode = args == null ?"" : args.getString("city_code");
    		cursorLoader = new CursorLoader(context,
    				RegionContract.County.CONTENT_URI, 
    				null, 
    				"city_code=?", 
    				new String[]{cCode}, 
    				null);
    		break;
    	}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		// An empty result triggers a fill from the bundled region database
		switch (id) {
    	case LOADER_PROVINCE_ID:
    		if (cursor==null||cursor.getCount()<1) {
    			loadProvices();
			}
    		// The cursor is swapped in even when empty; the copied rows arrive later through the
    		// observer's forced reload.
    		provinceAdapter.swapCursor(cursor);
    		break;
    	case LOADER_CITY_ID:
    		if (cursor==null||cursor.getCount()<1) {
    			// provinceCode stays null until updateCity is called, so the first empty city load
    			// starts no copy.
    			loadCitys(provinceCode);
			}
    		cityAdapter.swapCursor(cursor);
    		break;
    	case LOADER_COUNTY_ID:
    		if (cursor==null||cursor.getCount()<1) {
    			loadCountys(cityCode);
			}
    		countyAdapter.swapCursor(cursor);
    		break;
    	}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
		switch (id) {
    	case LOADER_PROVINCE_ID:
    		provinceAdapter.swapCursor(null);
    		break;
    	case LOADER_CITY_ID:
    		cityAdapter.swapCursor(null);
    		break;
    	case LOADER_COUNTY_ID:
    		countyAdapter.swapCursor(null);
    		break;
    	}
	}
	
	/**
	 * Stores the code before restarting, so an empty county result can seed the table for this
	 * city. The bundle carries the same code into onCreateLoader's selection.
	 */
	public void updateCounty(String cityCode) {
		this.cityCode = cityCode;
		Bundle b = new Bundle();
		b.putString("city_code", cityCode);
		loaderManager.restartLoader(LOADER_COUNTY_ID, b, this);
	}
	
	/**
	 * Same pattern as updateCounty, one level up: the city list is reloaded for this province.
	 */
	public void updateCity(String provinceCode) {
		this.provinceCode = provinceCode;
		Bundle b = new Bundle();
		b.putString("province_code", provinceCode);
		loaderManager.restartLoader(LOADER_CITY_ID, b, this);
	}
	
	public void loadProvices() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONArray array = RegionDB.getAllProInfoStr(context);
					// One ContentValues per JSON object, keyed by the provider's province column
					// names; an empty array produces an empty bulk insert.
					ContentValues[] values = new ContentValues[array.length()];
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = (JSONObject) array.get(i);
						ContentValues v = new ContentValues();
						v.put("province_code", o.getString("code"));
						v.put("province_name", o.getString("name"));
						values[i] = v;
					}
					
					// Runs off the main thread. The provider inserts row by row, and each insert
					// notifies the province URI.
					context.getContentResolver().bulkInsert(RegionContract.Province.CONTENT_URI, values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void loadCitys(final String provinceCode) {
		if (provinceCode != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Only rows whose code starts with the selected province code are copied.
						// Each carries that province code, so the city loader's selection finds
						// them.
						JSONArray array = RegionDB.getCityInfoStr(context, provinceCode);
						ContentValues[] values = new ContentValues[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = (JSONObject) array.get(i);
							ContentValues v = new ContentValues();
							v.put("city_code", o.getString("code"));
							v.put("city_name", o.getString("name"));
							v.put("province_code", o.getString("provinceCode"));
							values[i] = v;
						}
						
						context.getContentResolver().bulkInsert(RegionContract.City.CONTENT_URI, values);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	private void loadCountys(final String cityCode) {
		if (cityCode != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONArray array = RegionDB.getCountyInfoStr(context, cityCode);
						ContentValues[] values = new ContentValues[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = (JSONObject) array.get(i);
							ContentValues v = new ContentValues();
							v.put("county_code", o.getString("code"));
							v.put("county_name", o.getString("name"));
							v.put("city_code", o.getString("cityCode"));
							values[i] = v;
						}
						
						context.getContentResolver().bulkInsert(RegionContract.County.CONTENT_URI, values);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}

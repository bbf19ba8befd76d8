/*
 * Serves province, city and county tables through the RegionDatabase helper as a ContentProvider.
 * onCreate stores the context, then builds the URI matcher, and finally creates the database
 * helper. Building the matcher also settles the static RegionContract authority and
 * BASE_CONTENT_URI shared with callers. query and insert work only on whole-table URIs. getType
 * also recognizes single-row URIs, while delete and update throw for any URI.
 */
package com.velreren.region.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velreren.mallLib.R;
import com.velreren.utils.PControler2;

public class RegionProvider extends ContentProvider{
	private static final String TAG = "DemoProvider";
    private UriMatcher sUriMatcher;
    private RegionDatabase mOpenHelper;
    private Context context;

    private final static int PROVINCES = 101;
    private final static int PROVINCE = 102;
    private final static int CITYS = 201;
    private final static int CITY = 202;
    private final static int COUNTYS = 301;
    private final static int COUNTY = 302;

    private UriMatcher buildUriMatcher() {
    	UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    	// context is read here, so onCreate must assign it first. When PControler2.isEmpty accepts
    	// the current authority, the regionAuthorities string resource replaces it.
    	if (PControler2.isEmpty(RegionContract.CONTENT_AUTHORITY)) {
    		RegionContract.CONTENT_AUTHORITY = context.getString(R.string.regionAuthorities);
		}
    	RegionContract.BASE_CONTENT_URI = Uri.parse("content://" + RegionContract.CONTENT_AUTHORITY);
    	final String authority = RegionContract.CONTENT_AUTHORITY;

    	// Bare table paths map to PROVINCES, CITYS and COUNTYS. A single extra segment, such as
    	// province/12, maps to PROVINCE, CITY or COUNTY.
    	matcher.addURI(authority, "province", PROVINCES);
    	matcher.addURI(authority, "province/*", PROVINCE);
    	matcher.addURI(authority, "city", CITYS);
    	matcher.addURI(authority, "city/*", CITY);
    	matcher.addURI(authority, "county", COUNTYS);
    	matcher.addURI(authority, "county/*", COUNTY);
    	return matcher;
    }
    
    /**
     * Only changes the static authority; if called after onCreate, the matcher and
     * BASE_CONTENT_URI keep the old one.
     */
    protected void setContentAuthority(int resid) {
    	RegionContract.CONTENT_AUTHORITY = getContext().getString(resid);
    }
    
    protected void setContentAuthority(String authority) {
    	RegionContract.CONTENT_AUTHORITY = authority;
    }
    
	@Override
	public boolean onCreate() {
		context = getContext();
        sUriMatcher = buildUriMatcher();
        mOpenHelper = new RegionDatabase(getContext());
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor retCursor = null;
		// The caller's projection and sortOrder are not used. Each table returns fixed columns in
		// the database's default order, filtered only by selection and selectionArgs, and item
		// URIs fall through to the exception.
		switch (sUriMatcher.match(uri)) {
			case PROVINCES: {
				retCursor = mOpenHelper.getReadableDatabase()
						.query(
								"province",
								new String[] { "_id", "province_code",
										"province_name" },
										selection, selectionArgs,
										null,
										null,
										null);
				break;
			}
			case CITYS: {
				retCursor = mOpenHelper.getReadableDatabase()
						.query(
								"city",
								new String[] { "_id", "city_code",
										"city_name", "province_code" },
										selection, selectionArgs,
										null,
										null,
										null);
				break;
			}
			case COUNTYS: {
				retCursor = mOpenHelper.getReadableDatabase()
						.query(
								"county",
								new String[] { "_id", "county_code",
										"county_name", "city_code" },
										selection, selectionArgs,
										null,
										null,
										null);
				break;
			}
	        default:
	            throw new IllegalArgumentException("Unknown URL " + uri);
        }
		return retCursor;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// Directory types for the table paths and item types for single-segment paths; this is the
		// only place the item codes are matched.
		switch (sUriMatcher.match(uri)) {
        case PROVINCES:
            type = "vnd.android.cursor.dir/vnd.demo.province";
            break;
        case PROVINCE:
        	type = "vnd.android.cursor.item/vnd.demo.province";
        	break;
        case CITYS:
        	type = "vnd.android.cursor.dir/vnd.demo.city";
        	break;
        case CITY:
        	type = "vnd.android.cursor.item/vnd.demo.city";
        	break;
        case COUNTYS:
        	type = "vnd.android.cursor.dir/vnd.demo.county";
        	break;
        case COUNTY:
        	type = "vnd.android.cursor.item/vnd.demo.county";
        	break;
        default:
          throw new IllegalArgumentException("Unknown URL " + uri);
	    }
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow throws on a constraint failure, so no notification is sent for that row.
		// The returned URI is built from the new row id.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri returnUri = null;
		switch (sUriMatcher.match(uri)) {
	        case PROVINCES: {
	        	long id = db.insertOrThrow("province", null, values);
	            // The change is announced on the URI passed in, which RegionLoader's observers
	            // watch in order to force a reload.
	            getContext().getContentResolver().notifyChange(uri, null);
                returnUri = RegionContract.Province.buildProvinceUri(String.valueOf(id));
	            break;
	        }
	        case CITYS: {
	        	long id = db.insertOrThrow("city", null, values);
	            getContext().getContentResolver().notifyChange(uri, null);
                returnUri = RegionContract.City.buildCityUri(String.valueOf(id));
	            break;
	        }
	        case COUNTYS: {
	        	long id = db.insertOrThrow("county", null, values);
	            getContext().getContentResolver().notifyChange(uri, null);
                returnUri = RegionContract.County.buildCountyUri(String.valueOf(id));
	            break;
	        }
	        default:{
	          throw new IllegalArgumentException("Unknown URL " + uri);
	        }
        }
		return returnUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every URI is rejected, so through this provider rows can only be added, never removed or
		// changed.
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new IllegalArgumentException("Unknown URL " + uri);
	}
}

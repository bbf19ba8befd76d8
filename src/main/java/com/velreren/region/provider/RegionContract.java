/*
 * Holds one nested class per region level, each with a fixed CONTENT_URI under the shared base and
 * a builder that appends an id as the last path segment, e.g. the city URI plus "4401" gives
 * base/city/4401.
 */
package com.velreren.region.provider;

import android.net.Uri;

/**
 * URIs of the region provider. RegionProvider sets CONTENT_AUTHORITY and BASE_CONTENT_URI in its
 * onCreate, so each CONTENT_URI is built when its class is first used, after the provider has
 * started.
 */
public class RegionContract {
	public static String CONTENT_AUTHORITY;
	public static Uri BASE_CONTENT_URI;

	public static class Province {
		/**
		 * Fixed when Province is first loaded: reassigning BASE_CONTENT_URI afterwards leaves it
		 * unchanged, and a null base at that moment makes class initialisation fail.
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("province").build();

		public static Uri buildProvinceUri(String id) {
			return Uri.withAppendedPath(CONTENT_URI, id);
		}
	}

	public static class City {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("city").build();

		public static Uri buildCityUri(String id) {
			return Uri.withAppendedPath(CONTENT_URI, id);
		}
	}

	public static class County {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("county").build();

		public static Uri buildCountyUri(String id) {
			return Uri.withAppendedPath(CONTENT_URI, id);
		}
	}
}

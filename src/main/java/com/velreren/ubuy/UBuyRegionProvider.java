package com.velreren.ubuy;

import com.velreren.region.provider.RegionProvider;

/**
 * Region provider whose content authority is set from a string resource before base initialisation
 * runs.
 */
public class UBuyRegionProvider extends RegionProvider {

	@Override
	public boolean onCreate() {

		setContentAuthority(R.string.uBuyRegionAuthority);
		return super.onCreate();
	}

}

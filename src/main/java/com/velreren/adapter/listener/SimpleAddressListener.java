/*
 * No-op AddressListener, so callers override only the selections they need.
 */
package com.velreren.adapter.listener;

public class SimpleAddressListener implements AddressListener {

    @Override
    public void onProvinceSelected(String province) {

    }

    @Override
    public void onCitySelected(String city) {

    }

    @Override
    public void onCountySelected(String county) {

    }
}

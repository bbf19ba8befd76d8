/*
 * Callbacks for province, city and county choices, each receiving the chosen name.
 */
package com.velreren.adapter.listener;

public interface AddressListener {
    public void onProvinceSelected(String province);

    public void onCitySelected(String city);

    public void onCountySelected(String county);
}

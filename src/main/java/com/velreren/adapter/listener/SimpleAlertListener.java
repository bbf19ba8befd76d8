/*
 * No-op AlertListener, so callers override only the dialog events they handle.
 */
package com.velreren.adapter.listener;

import android.view.View;

public class SimpleAlertListener implements AlertListener {

    @Override
    public void onViewInflate(View v) {

    }

    @Override
    public void onPositiveClick() {

    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onNeutralClick() {

    }
}

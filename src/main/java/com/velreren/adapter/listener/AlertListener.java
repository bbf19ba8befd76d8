/*
 * Callbacks for a dialog: the inflated custom view, and positive, negative and neutral clicks.
 */
package com.velreren.adapter.listener;

import android.view.View;

public interface AlertListener {
    public void onViewInflate(View v);

    public void onPositiveClick();

    public void onNegativeClick();

    public void onNeutralClick();
}

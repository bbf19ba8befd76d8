/*
 * Click listener that also reports whether a delete succeeded, or its failure message.
 */
package com.velreren.adapter.listener;

import android.view.View;

public interface OnDeleteListener extends View.OnClickListener {
    public void onDeleteSucceess();
    public void onDeleteFail(String errorMsg);
}

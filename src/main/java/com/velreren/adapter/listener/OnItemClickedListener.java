/*
 * Callback receiving the position of a clicked item.
 */
package com.velreren.adapter.listener;

public interface OnItemClickedListener {
    public void onItemClicked(int position);
}

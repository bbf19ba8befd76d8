/*
 * Callback receiving the position of a deleted item.
 */
package com.velreren.adapter.listener;

public interface OnItemDeletedListener {
    public void onItemDeleted(int position);
}

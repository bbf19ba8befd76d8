/*
 * Callback receiving a fetched object as a Serializable.
 */
package com.velreren.adapter.listener;

import java.io.Serializable;

public interface OnGetObjectListener {
    public void onGeted(Serializable object);
}

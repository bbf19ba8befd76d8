/*
 * Callback receiving a deleted object as a Serializable.
 */
package com.velreren.adapter.listener;

import java.io.Serializable;

public interface OnDeleteObjectListener {
    public void onDelete(Serializable object);
}

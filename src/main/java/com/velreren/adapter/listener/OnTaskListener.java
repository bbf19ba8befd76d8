/*
 * Completion callbacks taking no value, an error message, or an int result.
 */
package com.velreren.adapter.listener;

public interface OnTaskListener {
    public void onPostReturn();
    public void onPostReturn(String errorMsg);
    public void onPostReturn(int returnValue);
}

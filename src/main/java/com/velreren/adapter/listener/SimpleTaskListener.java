/*
 * No-op OnTaskListener, so callers override only the result overloads they use.
 */
package com.velreren.adapter.listener;

public class SimpleTaskListener implements OnTaskListener {

    @Override
    public void onPostReturn() {

    }

    @Override
    public void onPostReturn(String errorMsg) {

    }

    @Override
    public void onPostReturn(int returnValue) {

    }

}

/*
 * Base activity that catches any exception thrown while dispatching a touch event, prints it and
 * reports the event as unhandled.
 */
package com.velreren.library;

import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;

public abstract class BaseActionBarActivity extends ActionBarActivity{
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

/*
 * Gates the sliding pane's touch handling on isOpen(): while the pane is closed, both the
 * intercept and touch callbacks return false, so every event stays with the children.
 */
package com.velreren.flow;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只有面板打开时才能拖动（拖动关闭）；关闭时触摸全部交给内容，面板只由代码打开。
 */
public class SlidingPaneLayoutDragInOpen extends SlidingPaneLayout {

	public SlidingPaneLayoutDragInOpen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit: super never sees events while the pane is closed, so no drag can start
		// from that state.
		return isOpen() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isOpen() && super.onTouchEvent(ev);
	}
}

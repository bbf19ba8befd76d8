/*
 * Gives releaseView an empty body, so subclasses need nothing for release.
 */
package com.velreren.b2.adapter;

import android.view.View;

/**
 * ViewCreator 的基类，子类只需实现 createView 和 updateView。
 */
public abstract class ViewBuilder<T> implements ViewCreator<T> {

	@Override
	public void releaseView(View view, T t) {
	}
}

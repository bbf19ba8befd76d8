/*
 * Callbacks to create, refresh and release a view for an item of type E at a position.
 */
package com.velreren.b2.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface ViewCreator<E> {

	public View createView(LayoutInflater inflater, int position, E e);
	
	public void updateView(View view, int position, E e);
	
	public void releaseView(View view, E e);
	
}

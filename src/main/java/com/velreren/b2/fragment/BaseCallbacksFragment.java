/*
 * Base fragment that records its host activity as a Callbacks link; the B2B and B2C sub-interfaces
 * add login, add-to-cart and title events on top of the cart-count event.
 */
package com.velreren.b2.fragment;

import android.app.Activity;

/**
 * 宿主 Activity 实现 Callbacks（B2B 或 B2C）时，mCallbacks 在 onAttach 中指向它，否则为 null。
 */
public abstract class BaseCallbacksFragment extends BaseLoaderFragment {

	public interface Callbacks {
		public void onCartNumChange(int cartNum);
	}

	public interface B2BCallbacks extends Callbacks {
		public void onLoginSuccess();
	}

	public interface B2CCallbacks extends Callbacks {
		public void onAddToCart();

		public void onTitleChange(int titleResId);

		public void onTitleChange(String title);
	}

	protected Callbacks mCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored as the base type, so subclasses must test for B2BCallbacks or B2CCallbacks before
		// calling those methods.
		mCallbacks = (activity instanceof Callbacks) ? (Callbacks) activity : null;
	}

	public Callbacks getCallbacks() {
		return mCallbacks;
	}

	public boolean isCallbacksSetup() {
		return mCallbacks != null;
	}
}

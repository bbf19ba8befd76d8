package com.velreren.ubuy;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's own TabHost: Robolectric's default shadow puts tab indicators on the TabHost instead of
 * its TabWidget, as no device does; these empty shadows replace it so the framework's code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Its TabSpec, shadowed by the same default shadow. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

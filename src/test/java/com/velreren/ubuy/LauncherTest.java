/*
 * Checks that a fresh launcher start shows the login fields, the next button and the register
 * link.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertTrue;

import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;

import org.junit.Test;

public class LauncherTest extends AppTestSupport {

	@Test
	public void freshStartShowsTheLoginScreen() throws Exception {
		B2BAgentMallActivity activity = startLauncher();
		// Prints the shown texts only for inspection; no assertion depends on the output.
		System.out.println(shownTexts(activity.getWindow().getDecorView()));
		assertTrue(activity.findViewById(R.id.etLoginName).isShown());
		assertTrue(activity.findViewById(R.id.etPassword).isShown());
		assertTrue(activity.findViewById(R.id.btnNext).isShown());
		assertTrue(activity.findViewById(R.id.registerAccount).isShown());
	}
}

/*
 * Drives the launcher activity through account flows against the server that AppTestSupport starts
 * before each test: restoring a saved login, logging in and being refused, registering, recovering
 * a password by SMS code, the first-login address screen, changing password and email, logging
 * out, and exiting with a double back press. Each test starts from the launcher through login or
 * startLauncher and acts by typing into fields and clicking. It then checks toasts, the shared
 * ConstB2.b2bUser through user(), and which views are shown. Every click waits for the task
 * executor and the main looper, so the assertions see the finished response.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.velreren.b2.entity.University;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;
import com.velreren.prefs.JsonTempPrefs;
import com.velreren.utils.Const;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Account jobs from the launcher: start, log in, register, recover password, first login, modify, log out, exit. */
public class AccountJobsTest extends AppTestSupport {

	@Test
	public void newStartRestoresTheSavedUser() throws Exception {
		login("13800000001", "123456");
		ConstB2.b2bUser = null;	// a new process: only the saved login is left
		// A second launcher starts with the static user cleared, so the phone it shows can only
		// come from the stored login.
		B2BAgentMallActivity activity = startLauncher();
		assertEquals("13800000001", user().getPhone());
		assertTrue(showsTabs(activity));
		// The login field is absent from the view tree, not just hidden, so findViewById returns
		// null.
		assertNull(activity.findViewById(R.id.etLoginName));
	}

	@Test
	public void logInShowsTabsAndActionBarItems() throws Exception {
		// three items left in the cart from an earlier session
		HttpTools.toString("http://campus.mall.example/json/index.aspx?aim=addshopcar&phone=13800000001&productid=2&pnum=3", null, 1);
		// The cart count is read from the server at login, so the badge shows the 3 added above.
		B2BAgentMallActivity activity = login("13800000001", "123456");
		assertTrue(showsTabs(activity));
		assertTrue(activity.findViewById(R.id.userInfo).isShown());
		assertTrue(activity.findViewById(R.id.search).isShown());
		assertTrue(activity.findViewById(R.id.tvCartNum).isShown());
		assertEquals("3", text(activity, R.id.tvCartNum));
	}

	@Test
	public void loginRefusalsAndEmptyFields() throws Exception {
		// A wrong password leaves ConstB2.b2bUser null and keeps the login form open, so the later
		// attempts reuse this same activity.
		B2BAgentMallActivity activity = login("13800000001", "654321");
		assertEquals("用户名或密码错误", latestToast());
		assertNull(user());
		// The name is checked before the password. With the name empty the toast asks for it, and
		// only once a name is typed does the empty password get its own toast.
		type(activity, R.id.etLoginName, "");
		click(activity, R.id.btnNext);
		assertEquals("请输入用户名", latestToast());
		type(activity, R.id.etLoginName, "13800000001");
		type(activity, R.id.etPassword, "");
		click(activity, R.id.btnNext);
		assertEquals("请输入密码", latestToast());
		type(activity, R.id.etLoginName, "13800000001 ");	// the space reaches the server: no broken request
		type(activity, R.id.etPassword, "123456");
		// The trailing space is kept in the request, so the server refuses it like a wrong
		// password and the form stays shown.
		click(activity, R.id.btnNext);
		assertEquals("用户名或密码错误", latestToast());
		assertTrue(activity.findViewById(R.id.etLoginName).isShown());
	}

	@Test
	public void registerAStudent() throws Exception {
		B2BAgentMallActivity activity = startLauncher();
		click(activity, R.id.registerAccount);
		Spinner universities = (Spinner) activity.findViewById(R.id.spinner_university);
		// Waits for the region spinners to finish filling before the university selection is read.
		waitForRegion((Spinner) activity.findViewById(R.id.spinner_county));
		assertEquals("中山大学", ((University) universities.getSelectedItem()).getName());
		click(activity, R.id.btnNext);
		// fillRegistration uses the phone's last four digits as the SMS code.
		fillRegistration(activity, "13800000009", "123456");
		assertEquals("13800000009", user().getPhone());
		assertTrue(activity.findViewById(R.id.btnJumpOver).isShown());	// a new student goes on to the first-login address
	}

	@Test
	public void registerRefusesAnotherConfirmationAndARegisteredPhone() throws Exception {
		B2BAgentMallActivity activity = startLauncher();
		click(activity, R.id.registerAccount);
		waitForRegion((Spinner) activity.findViewById(R.id.spinner_county));
		click(activity, R.id.btnNext);
		// The confirmation differs from the password only by a trailing space, and that is enough
		// for the mismatch toast.
		fillRegistration(activity, "13800000009", "123456 ");
		assertEquals("两次输入的密码不一致", latestToast());
		assertNull(user());
		// A phone the server already has (the one used by the login tests) is refused even with
		// matching passwords.
		fillRegistration(activity, "13800000001", "123456");
		assertEquals("该手机号码已存在", latestToast());
		assertNull(user());
		assertTrue(activity.findViewById(R.id.btnRegister).isShown());
	}

	@Test
	public void recoverPasswordBySmsCode() throws Exception {
		B2BAgentMallActivity activity = startLauncher();
		click(activity, R.id.forgetAccount);
		type(activity, R.id.etPhoneNum, "13800000001");
		click(activity, R.id.btnGetPhoneCheckCode);
		// "0001" is the phone's characters from index 7 on, the same code rule that
		// fillRegistration uses.
		type(activity, R.id.etPhoneCheckCode, "0001");
		type(activity, R.id.etPassword, "abcdef");
		type(activity, R.id.etPassword1, "abcdef");
		// A successful reset also logs the user in, so the tabs show without a separate login.
		click(activity, R.id.btnOK);
		assertEquals("13800000001", user().getPhone());
		assertTrue(showsTabs(activity));
	}

	@Test
	public void leavingBeforeTheCheckCodeArrivesKeepsTheLoginScreen() throws Exception {
		B2BAgentMallActivity activity = startLauncher();
		click(activity, R.id.forgetAccount);
		type(activity, R.id.etPhoneNum, "13800000001");
		// One blocking task per core thread fills the executor, so the check-code request queues
		// behind them until the latch is counted down.
		CountDownLatch slowNetwork = new CountDownLatch(1);
		for (int i = 0; i < ((ThreadPoolExecutor) Const.LIMITED_TASK_EXECUTOR).getCorePoolSize(); i++) {	// the code request waits behind these
			Const.LIMITED_TASK_EXECUTOR.execute(() -> {
				try {
					slowNetwork.await();
				} catch (InterruptedException e) {
				}
			});
		}
		// performClick is used instead of click because click waits for the executor, and the
		// executor cannot go idle while the latch is shut.
		activity.findViewById(R.id.btnGetPhoneCheckCode).performClick();
		// Back is pressed while the code request is still queued. The looper then runs for one
		// second so the screen transition ends before the request completes.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));	// the screen has slid away
		// Releasing the latch lets the queued request finish. The later sleep lets a one-second
		// tick run, and the test then checks that the login screen is still shown after both have
		// arrived.
		slowNetwork.countDown();
		waitForTasks();
		Thread.sleep(1100);	// the countdown's first tick
		waitForTasks();
		assertTrue(activity.findViewById(R.id.etLoginName).isShown());
	}

	@Test
	public void firstLoginShowsTheAddressScreenAndSkipShowsTabs() throws Exception {
		// The test data expects this phone's first login to show the address screen instead of the
		// tabs.
		B2BAgentMallActivity activity = login("13800000004", "123456");
		assertTrue(activity.findViewById(R.id.improveAddressContainer).isShown());
		click(activity, R.id.btnJumpOver);
		assertTrue(showsTabs(activity));
	}

	@Test
	public void changePasswordThenTheNextLoginNeedsIt() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		// The modify-password button is on the My orders page, reached through the user menu.
		chooseUserMenuItem(activity, R.id.myOrders);
		click(activity, R.id.btnModifyPassword);
		// The change-password form is a dialog, so its fields are looked up from its window's
		// decor view.
		View dialog = latestDialog().getWindow().getDecorView();
		type(dialog, R.id.etOldPassword, "123456");
		type(dialog, R.id.etPassword, "abcdef");
		type(dialog, R.id.etPassword1, "abcdef");
		click(dialog.findViewById(R.id.btnSave));
		assertEquals("修改密码成功", latestToast());
		// Exit logs out. The next login with the old password must be refused, and typing the new
		// one on the same screen then succeeds.
		chooseUserMenuItem(activity, R.id.exit);
		activity = login("13800000001", "123456");
		assertEquals("用户名或密码错误", latestToast());
		type(activity, R.id.etPassword, "abcdef");
		click(activity, R.id.btnNext);
		assertTrue(showsTabs(activity));
	}

	@Test
	public void changeEmail() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		chooseUserMenuItem(activity, R.id.myOrders);
		click(activity, R.id.btnModifyEmail);
		View dialog = latestDialog().getWindow().getDecorView();
		type(dialog, R.id.etPassword, "123456");
		type(dialog, R.id.etNewEmail, "new@mail.example");
		click(dialog.findViewById(R.id.btnSave));
		assertEquals("修改邮箱成功", latestToast());
		chooseUserMenuItem(activity, R.id.exit);
		login("13800000001", "123456");
		// The email is checked after a fresh login, so it comes from the server's record and not
		// from the edited dialog.
		assertEquals("new@mail.example", user().getEmail());
	}

	@Test
	public void logOutShowsTheLoginScreenAgain() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		chooseUserMenuItem(activity, R.id.exit);
		// Exit finishes the activity and clears both the static user and the copy stored in
		// JsonTempPrefs.
		assertTrue(activity.isFinishing());
		assertNull(user());
		assertNull(JsonTempPrefs.getB2BUser(activity));
		// The activity starts its replacement. Building that intent by hand shows the restarted
		// launcher opens on the login form.
		Intent next = shadowOf(activity).getNextStartedActivity();
		Activity restarted = Robolectric.buildActivity(B2BAgentMallActivity.class, next).setup().get();
		waitForTasks();
		assertTrue(restarted.findViewById(R.id.etLoginName).isShown());
	}

	@Test
	public void doubleBackExits() throws Exception {
		B2BAgentMallActivity activity = login("13800000001", "123456");
		// The first back press only shows a warning toast; the second one finishes the activity.
		activity.onBackPressed();
		assertEquals("再按一次退出商城", latestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Fills the registration form and submits it. It requests a code, then enters the phone's
	 * characters from index 7 on as the code, so "13800000009" gives "0009". The confirmation goes
	 * into the second password field so callers can make it differ.
	 */
	private static void fillRegistration(Activity activity, String phone, String confirmation) throws Exception {
		type(activity, R.id.etName, "孙七");
		type(activity, R.id.etEmail, "sunqi@mail.example");
		type(activity, R.id.etPhoneNum, phone);
		click(activity, R.id.btnGetPhoneCheckCode);
		type(activity, R.id.etPhoneCheckCode, phone.substring(7));
		type(activity, R.id.etPassword, "123456");
		type(activity, R.id.etPassword1, confirmation);
		click(activity, R.id.btnRegister);
	}

	/**
	 * The tabs count as shown when a visible TextView under the tab widget reads "推荐". shownTexts
	 * skips hidden views.
	 */
	private static boolean showsTabs(Activity activity) {
		return shownTexts(activity.findViewById(android.R.id.tabs)).contains("推荐");
	}
}

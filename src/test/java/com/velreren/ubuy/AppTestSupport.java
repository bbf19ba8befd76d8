/*
 * Base class for the app tests. Before each test it resets the static logged-in user and staff,
 * starts MallServer and registers the region content provider. After each test it stops the server
 * and waits out the app's background threads. The helpers all drive the UI the same way: each
 * click is followed by waitForTasks, which idles the main looper until the shared task executor
 * stays empty, so results posted by the app's tasks are applied before the asserts run. Region
 * fills are detected by scanning thread stacks for RegionLoader code, and server() queries the
 * same server the app talks to.
 */
package com.velreren.ubuy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velreren.b2.entity.B2BUser;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;
import com.velreren.region.loader.RegionLoader;
import com.velreren.utils.Const;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MallServer;

/**
 * The app as the host runs it: the stand-in servers, the region provider that the platform creates
 * from the manifest, the launcher resolved from the manifest, and the waits for the app's tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Before
	public void startServers() {
		// The user and the staff are static fields and would otherwise carry over from the
		// previous test.
		ConstB2.b2bUser = null;
		ConstB2.b2cStaff = null;
		MallServer.start();
		// Registers UBuyRegionProvider under the authority read from the app's resources, so the
		// app's region queries resolve to it.
		Robolectric.setupContentProvider(UBuyRegionProvider.class,
				RuntimeEnvironment.getApplication().getString(R.string.uBuyRegionAuthority));
	}

	@After
	public void stopServers() {
		MallServer.stop();
	}

	/** Starts the activity that the manifest declares as the launcher. */
	public static B2BAgentMallActivity startLauncher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity resolved for MAIN/LAUNCHER in the app's package. The manifest
		// decides the class, and the cast below assumes it is B2BAgentMallActivity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		// setup() drives the activity through create, start and resume to visible. The tasks the
		// activity starts are then awaited.
		B2BAgentMallActivity activity = (B2BAgentMallActivity) controller.setup().get();
		waitForTasks();
		return activity;
	}

	/** Logs in through the login screen of a freshly started launcher. */
	public static B2BAgentMallActivity login(String phone, String password) throws Exception {
		B2BAgentMallActivity activity = startLauncher();
		type(activity, R.id.etLoginName, phone);
		type(activity, R.id.etPassword, password);
		click(activity, R.id.btnNext);
		return activity;
	}

	/** Waits until the app's task executor is idle and the main looper has nothing left to run. */
	public static void waitForTasks() throws InterruptedException {
		ThreadPoolExecutor executor = (ThreadPoolExecutor) Const.LIMITED_TASK_EXECUTOR;
		// quiet counts consecutive rounds in which no executor thread is active and the queue is
		// empty, and any busy round resets it to 0. The method returns only after three quiet
		// rounds in a row, at least 60 ms, so a task whose result posts a further task is also
		// waited for.
		for (int quiet = 0; quiet < 3;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			if (executor.getActiveCount() == 0 && executor.getQueue().isEmpty()) {
				quiet++;
			} else {
				quiet = 0;
			}
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) throws InterruptedException {
		click(activity.findViewById(id));
	}

	/**
	 * Each click waits for the app's work, so callers can assert right after it. If the click's
	 * work blocks the executor, this does not return.
	 */
	public static void click(View view) throws InterruptedException {
		view.performClick();
		waitForTasks();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the shown TextViews under a view, in order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden view skips its whole subtree, since isShown already takes the ancestors into
		// account. Empty texts are dropped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	public static B2BUser user() {
		return ConstB2.b2bUser;
	}

	/** Taps an item of the action bar's user menu (userInfo) in its popup. */
	public static void chooseUserMenuItem(Activity activity, int itemId) throws InterruptedException {
		// Opens the menu through its action-bar item. The items then appear in the application's
		// latest popup window, whose content is a ListView of MenuItems.
		shadowOf(activity).clickMenuItem(R.id.userInfo);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
				// Clicks every item whose id matches, passing no view.
				menu.performItemClick(null, i, 0);
			}
		}
		waitForTasks();
	}

	/** Taps the button of the latest alert that reads text (the app puts its yes on either side). */
	public static void clickDialogButton(String text) throws InterruptedException {
		AlertDialog alert = (AlertDialog) latestDialog();
		// Runs which from BUTTON_NEUTRAL (-3) to BUTTON_POSITIVE (-1), so BUTTON_NEGATIVE (-2) is
		// covered too. A missing button is null and is skipped.
		for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++) {
			if (alert.getButton(which) != null && text.contentEquals(alert.getButton(which).getText())) {
				click(alert.getButton(which));
			}
		}
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the county spinner has its rows: the region lists load on loaders and threads of their own. */
	public static void waitForRegion(Spinner county) throws InterruptedException {
		// Up to 200 rounds. It stops once the county has a selected row and no RegionLoader thread
		// runs, and the final wait lets the last posted updates apply.
		for (int i = 0; i < 200 && (county.getSelectedItem() == null || regionFilling()); i++) {
			waitForTasks();
		}
		waitForTasks();
	}

	/** Asks the stand-in what it now holds with a GET, as the app sends one (values URL-encoded). */
	public static String server(String url, String... namesAndValues) throws Exception {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// Arguments come as name, value pairs, and each value is URL-encoded as UTF-8, so
		// ("name","a b") is sent as a+b. An odd count throws on namesAndValues[i + 1].
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], URLEncoder.encode(namesAndValues[i + 1], "UTF-8")));
		}
		// An empty pair list is passed as null.
		return HttpTools.toString(url, pairs.isEmpty() ? null : pairs, 1);
	}

	/**
	 * Lets the app's work still running on other threads (region fills, tasks, image loads) end within
	 * its test: what it writes or posts to the main looper afterwards would reach the next test's (or no)
	 * application.
	 */
	@After
	public void waitForBackgroundWork() throws InterruptedException {
		// Checks up to 500 times at 10 ms apart, about five seconds, while another thread has a
		// frame in the app's packages or in the image loader's task.
		for (int i = 0; i < 500
				&& anotherThreadRuns("com.velreren.", "com.nostra13.universalimageloader.core.LoadAndDisplayImageTask"); i++) {
			Thread.sleep(10);
		}
	}

	/** Whether a region fill still inserts rows: each row reloads its list, so a list read meanwhile is partial. */
	public static boolean regionFilling() {
		// The trailing "$" matches only RegionLoader's nested and anonymous classes, not
		// RegionLoader itself.
		return anotherThreadRuns(RegionLoader.class.getName() + "$");
	}

	/** Whether a thread other than the calling one runs code of a class whose name starts with one of the prefixes. */
	private static boolean anotherThreadRuns(String... classPrefixes) {
		// Takes a snapshot of every live thread's stack. A thread that is merely waiting inside
		// app code also counts as running.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is skipped, since its own stack always holds frames from the
			// tests.
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				for (String prefix : classPrefixes) {
					if (frame.getClassName().startsWith(prefix)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

/*
 * Checks the app's AsyncTask: doInBackground runs off the main thread on
 * Const.LIMITED_TASK_EXECUTOR, onPostExecute runs on the main looper, and getResultStatus turns a
 * raw response into a status. EchoTask records the threads its callbacks ran on and its result, so
 * the test can read them after polling.
 */
package com.velreren.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velreren.mallLib.R;
import com.velreren.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

	/**
	 * Records which thread each callback ran on. doInBackground appends "!" to its first
	 * parameter, so "ok" yields "ok!".
	 */
	private static class EchoTask extends AsyncTask<String, Void, String> {
		Thread backgroundThread;
		Thread postThread;
		String result;

		@Override
		protected String doInBackground(String... params) {
			backgroundThread = Thread.currentThread();
			return params[0] + "!";
		}

		@Override
		protected void onPostExecute(String result) {
			postThread = Thread.currentThread();
			this.result = result;
		}
	}

	@Test
	public void doInBackgroundRunsOnTheExecutorAndOnPostExecuteOnTheMainThread() throws Exception {
		EchoTask task = new EchoTask();
		assertSame(task, task.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, "ok"));
		// Polls up to 200 times at 10 ms, about two seconds. The background work ends on another
		// thread, but Robolectric's paused main looper only runs the posted onPostExecute when it
		// is idled here.
		for (int i = 0; i < 200 && task.result == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("ok!", task.result);
		assertNotSame(Looper.getMainLooper().getThread(), task.backgroundThread);
		assertSame(Looper.getMainLooper().getThread(), task.postThread);
	}

	@Test
	public void resultStatusFailsOnNullEmptyAndNetError() {
		Context app = RuntimeEnvironment.getApplication();
		EchoTask task = new EchoTask();
		// getResultStatus reads its strings through context_, so it must be set before the calls
		// below.
		task.context_ = app;
		assertFalse(task.getResultStatus(null).isStatusOK());
		assertFalse(task.getResultStatus("").isStatusOK());
		assertEquals(app.getString(R.string.netError), task.getResultStatus(AsyncTask.NET_ERROR).getMsg());
		assertTrue(task.getResultStatus("{\"status\":1}").isStatusOK());
	}
}

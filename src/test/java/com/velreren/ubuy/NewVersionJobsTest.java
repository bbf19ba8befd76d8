/*
 * Publishes a newer version file on the stub MallServer, starts the launcher and waits for the
 * CheckNewVersion threads. It then follows the update dialog, the progress dialog, the download
 * thread, the done toast and the installer intent. With nothing published, the check must show no
 * dialog.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.velreren.library.B2BAgentMallActivity;
import com.velreren.publicLib.CheckNewVersion;
import com.velreren.publicLib.R;
import com.velreren.utils.NetNewVersionLoader;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.MallServer;

/** J33: the launcher's check for a new version, the APK download and the installer. */
public class NewVersionJobsTest extends AppTestSupport {

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Publishes version 2 at the path the launcher's check reads, which the check treats as
		// newer.
		MallServer.publishVersion("/up/sys/newVersionUBuy.xml", 2);
		// Storage must be mounted for the APK to be written under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		B2BAgentMallActivity activity = startLauncher();
		joinThreads(CheckNewVersion.class);
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertEquals(activity.getString(R.string.versionUpdate), shadowOf(dialog).getTitle());
		assertEquals("1. 新增校园专享商品分类；2. 修复已知问题。", shadowOf(dialog).getMessage());

		// The update is accepted with the negative button, which shows the progress dialog and
		// starts the download.
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		ProgressDialog progress = (ProgressDialog) latestDialog();
		assertEquals(activity.getString(R.string.downloadingNewVersion), shadowOf(progress).getMessage());
		joinThreads(NetNewVersionLoader.class);
		assertFalse(progress.isShowing());
		assertEquals(activity.getString(R.string.dowloadNewVersionIsDone), latestToast());
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertNull(installer.getComponent());	// whichever installer the device has
		File apk = new File(installer.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "UBuy2.apk"), apk);
		// The downloaded file must be a readable zip, with the single entry the server serves.
		ZipFile zip = new ZipFile(apk);
		assertEquals(1, zip.size());
		zip.close();
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		// Nothing is published here, so the served version matches the app and no dialog appears.
		startLauncher();
		joinThreads(CheckNewVersion.class);
		assertNull(latestDialog());
	}

	/** Waits for the plain threads the class starts (its inner classes), then runs what they posted. */
	private static void joinThreads(Class<?> owner) throws Exception {
		// Only threads whose class is nested in the owner match. Each is given up to 10 seconds,
		// and one still running afterwards is not waited for further.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(owner.getName() + "$")) {
				t.join(10000);
			}
		}
		waitForTasks();
	}
}

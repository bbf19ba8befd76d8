/*
 * Checks the crash report screen. crash() builds the report text the handler would build and
 * starts CrashActivity with it under "STACKTRACE", and each test presses its send button. One test
 * first starts a GreenMail SMTP server on local port 587 with a sender account, then checks the
 * single received mail's subject and attachment. The other runs with no server, so sending fails
 * and the screen stays.
 */
package com.velreren.ubuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velreren.crash.report.CrashActivity;
import com.velreren.crash.report.ExceptionHandler;
import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J34: the crash report mailed from CrashActivity. ExceptionHandler ends the process with System.exit,
 * which here would end the test JVM, so the test does what it does before that: the report
 * (PControler2.CreateInformationString, saved by Helper) and CrashActivity started with it.
 */
public class CrashReportJobsTest extends AppTestSupport {
	/**
	 * Only set by the test that mails. It stays null otherwise, hence the check in stopMailServer.
	 */
	private GreenMail mMailServer;

	@After
	public void stopMailServer() {
		if (mMailServer != null) {
			mMailServer.stop();
		}
	}

	private static CrashActivity crash() {
		Application app = RuntimeEnvironment.getApplication();
		// The application must already have installed ExceptionHandler as the default handler at
		// startup.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		String report = PControler2.CreateInformationString(app, "Stack : \njava.lang.IllegalStateException: 测试崩溃");
		Intent intent = new Intent(app, CrashActivity.class).putExtra("STACKTRACE", report);
		return Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
	}

	@Test
	public void reportIsMailedWithItsAttachment() throws Exception {
		mMailServer = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mMailServer.start();
		mMailServer.setUser("sender@mail.example", "sender@mail.example", "PASSWORD_PLACEHOLDER");
		CrashActivity activity = crash();
		click(activity, R.id.btn);

		assertEquals(activity.getString(R.string.sendSuccess), latestToast());
		assertTrue(activity.isFinishing());
		MimeMessage[] mails = mMailServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals(activity.getString(R.string.errorDescription), mails[0].getSubject());
		MimeMultipart parts = (MimeMultipart) mails[0].getContent();
		// The report travels as the second body part, named ".errorTrace.txt". It is decoded as
		// UTF-8 to find the Chinese exception message.
		assertEquals(".errorTrace.txt", parts.getBodyPart(1).getFileName());
		assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8").contains("测试崩溃"));
	}

	@Test
	public void sendFailureKeepsTheScreen() throws Exception {
		// Nothing listens for mail here, so sending fails. The activity shows sendFail and does
		// not finish.
		CrashActivity activity = crash();
		click(activity, R.id.btn);

		assertEquals(activity.getString(R.string.sendFail), latestToast());
		assertFalse(activity.isFinishing());
	}
}

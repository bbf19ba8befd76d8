/*
 * Handles exceptions that no other code caught. It turns the stack trace and its cause chain into
 * one message and passes that through PControler2.CreateInformationString. It then starts
 * CrashActivity in a new task and kills the process.
 */
package com.velreren.crash.report;

import android.content.Context;
import android.content.Intent;

import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context myContext;

	public ExceptionHandler(Context context) {
		myContext = context;
	}

	@Override
	public void uncaughtException(Thread t, Throwable exception) {
		String message = "";
		message += "\n\n";
		message += "Stack : \n";
		message += "======= \n";

		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		String stacktrace = result.toString();
		message += stacktrace;
		Throwable ex = exception.getCause();

		if (ex != null) {
			message += "\n";
			message += "Cause : \n";
			message += "======= \n";
		}

		while (ex != null) {
			((StringWriter) result).getBuffer().setLength(0);
			ex.printStackTrace(printWriter);
			message += result.toString();
			ex = ex.getCause();
		}
		printWriter.close();
		String Report = PControler2.CreateInformationString(myContext,
				message);

		Intent intent = new Intent(myContext, CrashActivity.class);
		// The flag is needed because the stored context need not be an activity, and starting an
		// activity from a non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Const.DEVELOPER_MODE) {
			exception.printStackTrace();
			intent.putExtra("STACKTRACE", Report);
		}
		myContext.startActivity(intent);

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}

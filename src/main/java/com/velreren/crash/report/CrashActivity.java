/*
 * Shows the crash screen that ExceptionHandler starts after an uncaught exception. In developer
 * mode it fills a text box with the report from the "STACKTRACE" extra. The send button runs a
 * SendEmailTask on Const.LIMITED_TASK_EXECUTOR and closes the screen once its listener reports
 * success, while the close button just finishes.
 */
package com.velreren.crash.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velreren.publicLib.R;
import com.velreren.task.SendEmailTask;
import com.velreren.task.SendEmailTask.OnSendEmailListener;
import com.velreren.utils.Const;

public class CrashActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_crash);
		if (Const.DEVELOPER_MODE) {
			Intent i = getIntent();
			// ExceptionHandler only puts this extra in developer mode, and outside that mode the
			// box is left as the layout defines it.
			String report = i.getStringExtra("STACKTRACE");
			final EditText etReport = (EditText) findViewById(R.id.etReport);
			etReport.setVisibility(View.VISIBLE);
			etReport.setText(report);
		}

		ImageView iv_logo = (ImageView) findViewById(R.id.imageView1);
		// The logo is always hidden in code, whatever the layout sets.
		iv_logo.setVisibility(View.GONE);

		Button btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String subject = getString(R.string.errorDescription);
				SendEmailTask sendEmailTask = new SendEmailTask(
						CrashActivity.this, subject, null);
				sendEmailTask
						.setOnSendEmailListener(new OnSendEmailListener() {

							@Override
							public void onSendSuccess() {
								// Finishing only on success leaves the screen open after a failed
								// send, so the button can be pressed again.
								finish();
							}

							@Override
							public void onSendFail() {

							}
						});
				sendEmailTask.executeOnExecutor(
						Const.LIMITED_TASK_EXECUTOR,
						new Void[0]);
			}
		});

		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}

/*
 * Sends one report mail to a fixed recipient in the background. The constructor stores the subject
 * and body and shows a sending indicator at construction time. doInBackground builds a
 * GmailsenderPlugin.Mail and returns whether send succeeded. onPostExecute hides the indicator,
 * toasts success or failure and calls the matching listener method.
 */
package com.velreren.task;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.GmailsenderPlugin;
import com.velreren.utils.PControler2;

public class SendEmailTask extends AsyncTask<Void, Void, Boolean> {
	private String subject;
	private String body;

	public SendEmailTask(Context context, String subject,
			String body) {
		context_ = context;
		this.subject = subject;
		this.body = body;
		showLoading(context,R.string.sending);
	}

	private OnSendEmailListener mOnSendEmailListener;

	public void setOnSendEmailListener(OnSendEmailListener onSendEmailListener) {
		mOnSendEmailListener = onSendEmailListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isSended = false;
		try {
			GmailsenderPlugin.Mail m = new GmailsenderPlugin.Mail(
					"sender@mail.example", "PASSWORD_PLACEHOLDER");
			String[] toArr = { "support@mail.example" };
			m.setTo(toArr);
			m.setFrom("reporter@mail.example");
			m.setSubject(subject);
			// With an empty body, the mail attaches the error-trace file from external storage and
			// uses the file's name as its body; otherwise only the given text is sent.
			if (PControler2.isEmpty(body)) {
				body = "errorTrace.txt";
				String filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/vm/" + ".errorTrace.txt";

				m.setBody(body);
				m.addAttachment(filePath);
			} else {
				m.setBody(body);
			}
			
			isSended = m.send();

		} catch (Exception e) {

			// Any exception, from building or sending, is only printed and leaves isSended false,
			// so the UI reports a failure.
			e.printStackTrace();
		}

		return isSended;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The indicator is dismissed before either branch runs, so it is gone on both success and
		// failure.
		dismissLoading();
		if (result) {
			makeToast(R.string.sendSuccess, Toast.LENGTH_LONG);
			if (mOnSendEmailListener != null) {
				mOnSendEmailListener.onSendSuccess();
			}
		} else {

			makeToast(R.string.sendFail, Toast.LENGTH_LONG);
			if (mOnSendEmailListener != null) {
				mOnSendEmailListener.onSendFail();
			}
		}
		super.onPostExecute(result);
	}

	public interface OnSendEmailListener {
		public void onSendFail();

		public void onSendSuccess();
	}

}

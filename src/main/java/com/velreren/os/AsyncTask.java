/*
 * Lightweight task runner: executeOnExecutor calls onPreExecute synchronously on the caller's
 * thread, hands doInBackground to the given executor, then posts the result to onPostExecute
 * through the main looper. Subclasses also get helpers that share context_, which must be set
 * before the loading, toast, string or result-status helpers are used. A single loading-dialog
 * slot links the showLoading calls to dismissLoading.
 */
package com.velreren.os;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velreren.adapter.listener.OnTaskListener;
import com.velreren.app.LoadingProgressDialog;
import com.velreren.entity.ResultStatus;
import com.velreren.utils.Const;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executor;

/**
 * android.os.AsyncTask 的简化版，executeOnExecutor 在低版本上也可用，另加任务常用的工具方法：
 * onPreExecute 在调用线程执行，doInBackground 在指定的 Executor 上执行，onPostExecute 投递到主线程。
 */
public abstract class AsyncTask<Params, Progress, Result> {

	public static final String NET_ERROR = PControler2.NET_ERROR;

	/**
	 * Built from the main looper, so it can be created on any thread and still delivers
	 * onPostExecute on the UI thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	protected Context context_;
	protected OnTaskListener onTaskListener;
	private LoadingProgressDialog mLoadingDialog;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	/**
	 * 在 Const.LIMITED_TASK_EXECUTOR 上执行
	 */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		// All execute() calls share the fixed pool of ten threads in Const, so an eleventh task
		// waits in the queue until a thread frees up.
		return executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
			final Params... params) {
		// Runs before submission on whichever thread calls execute, so UI work here is only valid
		// when that thread is the main thread.
		onPreExecute();
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// An exception thrown here ends the worker runnable, and onPostExecute is then
				// never posted.
				final Result result = doInBackground(params);
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	public void setOnTaskListener(OnTaskListener onTaskListener) {
		this.onTaskListener = onTaskListener;
	}

	protected void showLoading() {
		// Each showLoading overwrites the stored reference, so only the dialog created last
		// reaches dismissLoading.
		mLoadingDialog = new LoadingProgressDialog(context_);
	}

	protected void showLoading(int msgId) {
		mLoadingDialog = new LoadingProgressDialog(context_, msgId);
	}

	protected void showLoading(Context context) {
		mLoadingDialog = new LoadingProgressDialog(context);
	}

	protected void showLoading(Context context, int msgId) {
		mLoadingDialog = new LoadingProgressDialog(context, msgId);
	}

	protected void dismissLoading() {
		PControler2.dismissDialog(mLoadingDialog);
	}

	protected void makeToast(String msg, int length) {
		PControler2.makeToast(context_, msg, length);
	}

	protected void makeToast(int msgId, int length) {
		PControler2.makeToast(context_, msgId, length);
	}

	protected String getString_(int id) {
		return context_.getString(id);
	}

	protected ResultStatus getResultStatus(String result) {
		return PControler2.getResultStatus(context_, result);
	}

	/**
	 * GET 请求直接拼接参数，所以先做 URL 编码；null 当作空串
	 */
	protected String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			// Form encoding: "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch returns the raw text only in
			// theory.
			return s;
		}
	}

	protected String encode(int i) {
		return encode(String.valueOf(i));
	}

	protected String encodeMD5(String s) {
		// Hashes first, then URL-encodes; the lowercase hex digest has no characters that need
		// escaping, so encoding leaves it unchanged.
		return encode(MD5Util.getMD5String(s));
	}
}

/*
 * Downloads a newer APK to external storage while showing a horizontal progress dialog, then opens
 * the system installer on it. downLoadApk builds the dialog and starts a worker thread. That
 * thread calls getFileFromServer, waits three seconds and calls installApk, and any exception is
 * turned into a DOWN_APK_ERROR message on the supplied handler. The dialog's Hide button sets the
 * shared isHide flag, which makes the download loop stop updating the dialog and post progress
 * messages to the handler instead.
 */
package com.velreren.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.velreren.data.tools.HttpTools;
import com.velreren.listener.CheckNewVersionListener;
import com.velreren.publicLib.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class NetNewVersionLoader {
	private ProgressDialog pd;
	private Handler handler;
	private Context context;

	/**
	 * Set on the UI thread by the Hide button and read by the download thread, hence volatile;
	 * nothing resets it, so it stays true for this instance.
	 */
	private volatile boolean isHide=false;
	private CheckNewVersionListener checkNewVersionListener;

	public NetNewVersionLoader(Context context, Handler handler, CheckNewVersionListener checkNewVersionListener) {
		this.context = context;
		this.handler = handler;
		this.checkNewVersionListener = checkNewVersionListener;
	}

	public void downLoadApk(final int version, final String uri, final int appNameId) {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getString(R.string.downloadingNewVersion));
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismiss, including the one from dismissPd; the listener may be
				// null.
				if(checkNewVersionListener!=null)checkNewVersionListener.onFinished();
			}
		});
		
		pd.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.hide), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isHide=true;
			}
		});
		AlertUtils.showLoading(pd);
		new Thread() {
			public void run() {
				try {
					File file = getFileFromServer(version, uri, appNameId, pd);
					sleep(3000);
					installApk(file);
				} catch (Exception e) {
					// Storage, HTTP and install-launch failures all end here and reach the caller
					// only through this handler message.
					SendMsgUtils.sendMsg(Const.DownApk.DOWN_APK_ERROR, null, handler);
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	public void dismissPd(){
		if(pd!=null&&pd.isShowing())pd.dismiss();
	}

	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * 从服务器上下载apk文件,并回写进度条
	 * 
	 * @param version
	 * @param url
	 * @param appNameId
	 * @param pd
	 * @return
	 * @throws Exception
	 */
	private File getFileFromServer(int version, String url, int appNameId, ProgressDialog pd) throws Exception {
		File file = null;
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//delete now version
			File nowfile = new File(Environment.getExternalStorageDirectory(), context.getString(appNameId)+Const.nowVersionCode+".apk");
			// Removes the APK named after the currently running version code, so a copy of the
			// installed build does not stay on the card.
			if(nowfile!=null&&nowfile.exists()){
				nowfile.delete();
			}
			HttpEntity entity = HttpTools.getEntity(url, null, HttpTools.METHOD_GET, 30000);
			long fileLength = HttpTools.getLength(entity);
			file = new File(Environment.getExternalStorageDirectory(), context.getString(appNameId) + version + ".apk");
			long localFileLength = file.length();
			// A file already on disk with exactly the server's byte count is reused without
			// reading the stream. For example, 4,000,000 local bytes against 4,100,000 from the
			// server, or a missing file reporting length 0, triggers a fresh download that
			// overwrites the file.
			if (localFileLength == 0 || localFileLength != fileLength) {
				// 回写进度条最大值
				pd.setMax((int) fileLength);
				InputStream is = HttpTools.getStream(entity);
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				
				int loadedLength = 0;
				int loadedLengthCount=0;
				
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					loadedLength += len; 
					// 回写进度条进度
					if(isHide){
						// DOWN_APK_START goes out once, with the total length, on the first chunk
						// read after hiding.
						if(loadedLengthCount==0){
							SendMsgUtils.sendMsg(Const.DownApk.DOWN_APK_START, (int) fileLength, handler);
						}
						loadedLengthCount++;
						// The value sent counts reads made since hiding, not bytes. With a
						// 1024-byte buffer, one update every 100 reads is about every 100 KB when
						// reads fill the buffer.
						if(loadedLengthCount%100==0)SendMsgUtils.sendMsg(Const.DownApk.DOWN_APK_UPDATE, loadedLengthCount, handler);
					}else pd.setProgress(loadedLength);
				}
				// END is sent in both branches, before the caller sleeps and installs.
				SendMsgUtils.sendMsg(Const.DownApk.DOWN_APK_END, null, handler);
				fos.close();
				bis.close();
				is.close();
				return file;
			}else {
				SendMsgUtils.sendMsg(Const.DownApk.DOWN_APK_END, null, handler);
				return file;
			}
		}
		return file;
	}

}

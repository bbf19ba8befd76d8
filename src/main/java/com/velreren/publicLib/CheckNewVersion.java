/*
 * Checks for an app update, either through the Xiaomi update agent or by fetching version info
 * from a given URI on a background thread, then shows an update dialog and drives a download
 * notification. execute picks the source, and the Xiaomi callback falls back to the custom check
 * for statuses other than 0 and 3. The custom path reuses a cached Version from VersionPrefs when
 * it already marks a newer version. Otherwise CheckNewVersionTask fetches and parses one and posts
 * it to mHandler, which shows the dialog. mHandler also receives the download progress messages
 * from the NetNewVersionLoader created by the download button. Paths that end without a download
 * call onFinished on the listener, if one is set.
 */
package com.velreren.publicLib;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.Version;
import com.velreren.listener.CheckNewVersionListener;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.NetNewVersionLoader;
import com.velreren.utils.NotificationUtils;
import com.velreren.utils.PControler2;
import com.velreren.utils.SendMsgUtils;
import com.velreren.utils.Utils;
import com.velreren.utils.VersionParser;
import com.velreren.utils.VersionPrefs;
import com.velreren.utils.ZHConverter;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.io.InputStream;

/**
 * desc:检查新版本
 */
public class CheckNewVersion {
	private Context mContext;
	private NotificationManager mManager;
	private Notification mNotiVersionUpdata;
	/**文件总长度*/
	private int mFileLengthCount;
	/**
	 * When true, the update description is passed through ZHConverter.convert before it is shown.
	 */
	private boolean isZhTW;
	/**
	 * Set only when the download button is clicked; the handler calls dismissPd on it for error
	 * and end messages, which therefore rely on a download having been started.
	 */
	private NetNewVersionLoader mFileLoader;
	private CheckNewVersionListener checkNewVersionListener;
	
	public void setCheckNewVersionListener(CheckNewVersionListener checkNewVersionListener) {
		this.checkNewVersionListener = checkNewVersionListener;
	}
	private ApplicationInfo getApplicationInfo() {
		return mContext.getApplicationInfo();
	}
	private PackageManager getPackageManager() {
		return mContext.getPackageManager();
	}
	private String getPackageName() {
		return mContext.getPackageName();
	}
	private Object getSystemService(String name) {
		return mContext.getSystemService(name);
	}
	public CheckNewVersion(Context context, boolean isZhTW){
		this.mContext = context;
		this.isZhTW = isZhTW;
	}
	public  void execute(final String newVersionURI, boolean isUseXiaomiUpdate){
		if (isUseXiaomiUpdate){
			XiaomiUpdateAgent.setUpdateAutoPopup(false);//不自动弹出
			XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
					// Status 0 builds the dialog from the Xiaomi response; status 3 passes two
					// nulls, which only calls onFinished.
					switch (updateStatus) {
					case 0:
						showVersionUpdataDialog(updateInfo, null);
						break;
					case 3:
						showVersionUpdataDialog(null, null);
						break;
					default:
						//其他状态改用自定义检查
						startCustomUpadte(newVersionURI);
						break;
					}
				}
			});
			XiaomiUpdateAgent.update(mContext);//会回调
		}else{
			startCustomUpadte(newVersionURI);
		}
	}
	private void startCustomUpadte(String newVersionURI){
		if (null != newVersionURI && newVersionURI.length() > 0) {
			try {
				// Stored in the shared Const.nowVersionCode; if the package lookup fails, the
				// previous value stays and the check still goes on.
				Const.nowVersionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			//如果上次查询有最新版本，直接提示更新，否则重新查询版本信息
			Version versionPrefs = VersionPrefs.getVersion(mContext);
			// A cached code of 0 counts as nothing cached, so a fresh fetch is started instead.
			if(versionPrefs.getVersionCode() != 0 && versionPrefs.isNewVersion()){
				showVersionUpdataDialog(null, versionPrefs);
			}else{
				// Keeps the network call off the caller's thread; the result comes back through
				// mHandler.
				new CheckNewVersionTask(versionPrefs, newVersionURI).start();
			}
		}else{
			showVersionUpdataDialog(null, null);
		}
	}
	private class CheckNewVersionTask extends Thread{
		private Version versionPrefs;
		private String newVersionURI;
		public CheckNewVersionTask(Version versionPrefs, String newVersionURI){
			this.versionPrefs = versionPrefs;
			this.newVersionURI = newVersionURI;
		}
		@Override
		public void run() {
			Version newVersion = null;
			try {
				InputStream is = HttpTools.getStream(newVersionURI, null, HttpTools.METHOD_GET);
				newVersion = VersionParser.getNewVersionInfo(is);
				int newVersionCode = newVersion.getVersionCode();
				// Saves only a non-zero code that differs from the cached one, so repeated checks
				// of the same version leave the prefs alone.
				if(newVersionCode != 0 && newVersionCode != versionPrefs.getVersionCode()){
					VersionPrefs.saveVersion(mContext, newVersion);
				}
				newVersion.setNewVersion(Utils.isNewVersion(newVersionCode));
			} catch (Exception e) {
				// If parsing failed, newVersion is still null and null is sent; if a later step
				// failed, the version is sent marked not new. Either way no dialog appears, only
				// onFinished.
				if(newVersion != null){
					newVersion.setNewVersion(false);
				}
				e.printStackTrace();
			}finally{
				// The finally block posts NEW_VERSION_MSG on every outcome, so each fetch ends in
				// either a dialog or onFinished.
				SendMsgUtils.sendMsg(Const.DownApk.NEW_VERSION_MSG, newVersion, mHandler);
			}
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construct it on a thread that has one.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Fetched lazily on the first message and reused for every later notify and cancel.
			if(mManager == null){
				mManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			}
			switch (msg.what) {
			//版本信息检查完成
			case Const.DownApk.NEW_VERSION_MSG:
				if(msg.obj != null){
					Version newVersion = (Version)msg.obj;
					showVersionUpdataDialog(null, newVersion);
				}else{
					showVersionUpdataDialog(null, null);
				}
				break;
			//版本下载失败
			case Const.DownApk.DOWN_APK_ERROR:
				mFileLoader.dismissPd();
				PControler2.makeToast(mContext, R.string.dowloadNewVersionFail, Toast.LENGTH_SHORT);
				break;
			//开始下载版本
			case Const.DownApk.DOWN_APK_START:
				mFileLengthCount = (Integer)msg.obj;
				//换成Kb
				mFileLengthCount = mFileLengthCount / 1024;
				mNotiVersionUpdata = NotificationUtils.createDownloadApkNotification(mContext, getApplicationInfo().icon, R.string.downloadingNewVersion);
				NotificationUtils.updateDownloadApkNotification(mNotiVersionUpdata, mFileLengthCount, 0);
				mManager.notify(Const.NOTI_ID_DOWNLOADAPK, mNotiVersionUpdata);
				break;
			//下载中
			case Const.DownApk.DOWN_APK_UPDATE:
				// Updates the notification built for DOWN_APK_START, so that message must arrive
				// before any update message.
				int loadedLengthCount = (Integer)msg.obj;
				//更新通知
				NotificationUtils.updateDownloadApkNotification(mNotiVersionUpdata, mFileLengthCount, loadedLengthCount);
				mManager.notify(Const.NOTI_ID_DOWNLOADAPK, mNotiVersionUpdata);
				break;
			//下载完成
			case Const.DownApk.DOWN_APK_END:
				mFileLoader.dismissPd();
				PControler2.makeToast(mContext, R.string.dowloadNewVersionIsDone, Toast.LENGTH_SHORT);
				mManager.cancel(Const.NOTI_ID_DOWNLOADAPK);// 会移除指定的通知
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**显示新版本对话框*/
	protected void showVersionUpdataDialog(final UpdateResponse updateInfo, final Version newVersion) {
		//既没有小米又没有自定义，或自定义的现在版本已经不用更新
		if((updateInfo == null && newVersion == null) || (newVersion != null && !newVersion.isNewVersion())){
			if(checkNewVersionListener != null){
				checkNewVersionListener.onFinished();
			}
		}else{
			AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
			if( updateInfo != null){
				builer.setTitle(mContext.getString(R.string.newVersionName_) + updateInfo.versionName);
			}else{
				builer.setTitle(R.string.versionUpdate);
			}
			String desc;
			final String path;
			final int downloadVersionCode;
			// Xiaomi data takes precedence; otherwise newVersion is non-null here, because the
			// first branch already handled the case where both are null.
			if(updateInfo != null){
				downloadVersionCode = updateInfo.versionCode;
				desc = updateInfo.updateLog;
				path = updateInfo.path;
			}else{
				downloadVersionCode = newVersion.getVersionCode();
				desc = newVersion.getDescription();
				path = newVersion.getUri();
			}
			if (isZhTW) {
				desc = ZHConverter.convert(desc, 0);
			}
			builer.setMessage(desc);
			//点下载按钮时从服务器上下载新的apk
			builer.setNegativeButton(R.string.downloadUpdate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A new loader replaces mFileLoader on each click; it posts DOWN_APK_*
					// messages to mHandler and is handed the listener.
					mFileLoader = new NetNewVersionLoader(mContext, mHandler, checkNewVersionListener);
					mFileLoader.downLoadApk(downloadVersionCode, path, getApplicationInfo().labelRes);
				}
			});
			builer.setPositiveButton(R.string.cancelUpdate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//取消更新
					if(checkNewVersionListener != null){
						checkNewVersionListener.onFinished();
					}
				}
			});
			AlertDialog dialog = builer.create();
			// Touching outside the dialog cannot close it, so the outcome comes from its buttons.
			dialog.setCanceledOnTouchOutside(false);
			AlertUtils.show(dialog);
		}
	}
}

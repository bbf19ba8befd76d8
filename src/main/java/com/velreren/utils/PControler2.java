/*
 * Static helpers for an Android app: looking up numbered drawables, turning a raw page result into
 * a status, filling three linked province/city/county spinners, showing toasts and dialogs,
 * building shop request URLs, and writing a device report. The flags in Const (DEVELOPER_MODE,
 * isZhTW, SDK_INT) are the only shared state. Several methods read them, and isZhTW sends text
 * through ZHConverter before it is shown or compared. getAppInstallTime feeds both isFirstInstall
 * and CreateInformationString, which also calls the internal-storage size helpers. The address
 * spinners work only through RegionLoader filling the adapters that setupAddressSpinner creates.
 */
package com.velreren.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.velreren.adapter.MySimpleCursorAdapter;
import com.velreren.adapter.listener.AddressListener;
import com.velreren.crash.report.Helper;
import com.velreren.entity.ResultStatus;
import com.velreren.prefs.AppInstallTimePrefs;
import com.velreren.publicLib.R;
import com.velreren.region.loader.RegionLoader;
import com.velreren.task.SendEmailTask;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every member is static.
 */
public class PControler2 {

	/**
	 * Marker that callers place in a result string instead of page content; getResultStatus
	 * compares against it with equals.
	 */
	public static String NET_ERROR = "netError";
	
	/**
	 * Prints the trace only when Const.DEVELOPER_MODE is on; otherwise the exception is dropped
	 * silently.
	 */
	public static void ePrintStackTrace(Exception e) {
		if (Const.DEVELOPER_MODE) {			
			e.printStackTrace();
		}
	}

	/**
	 * 获取整数的int的随机数
	 * @param start
	 * @param Max
	 * @return
	 */
	public static int getRandomInt(int start, int Max) {
		 // Max must be positive or nextInt throws. With start=1 and Max=5, nextInt gives 0..4, the
		 // modulo by 5 leaves that unchanged, and adding 1 yields 1..5.
		 Random random = new Random();
         return random.nextInt(Max)%(Max-start +1) + start;
	}
	
	public static String[] getNewHintImgIds(Context conext) {
		int i = 0;
		String imgId = "";
		// Probes newhint0, newhint1, … in order and stops at the first name getIdentifier cannot
		// resolve (id 0), so a gap in the numbering ends the list early.
		while (true) {
			int id = conext.getResources().getIdentifier("newhint" + i,
					"drawable", conext.getPackageName());
			if (id == 0)
				break;
			imgId += id +";";
			i++;
			
		}
		// The trailing ";" leaves no empty last element because split drops trailing empty
		// strings. If no drawable exists, the result is a one-element array holding "".
		return imgId.split(";");
	}

	public static String[] getSoftDescImgs(Context context) {
		String imgString = "";
		int i = 0;
		while (true) {
			int id = context.getResources().getIdentifier("soft_des" + i,
					"drawable", context.getPackageName());
			if (id == 0)
				break;

			imgString += "drawable://" + id + ";";
			i++;
		}
		return imgString.split(";");
	}

	/**
	 * Only null, empty and NET_ERROR results set a message and statusOK=false. Any other string,
	 * including one of only spaces, returns the ResultStatus exactly as its constructor left it.
	 */
	public static ResultStatus getResultStatus(Context context, String result) {
		ResultStatus rs = new ResultStatus();
		if (result == null) {
			rs.setMsg(context.getString(R.string.ErrorPage));
			rs.setStatusOK(false);
		} else {
			if (result.length() == 0) {
				rs.setMsg(context.getString(R.string.emptyPage));

				rs.setStatusOK(false);
			} else if (result.equals(NET_ERROR)) {
				rs.setMsg(context.getString(R.string.netError));

				rs.setStatusOK(false);
			}

		}
		return rs;
	}

	public static void hideSoftInput(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus must return a view here, because the window token is read from the
		// focused view.
		inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void setLoadingProgressBarIcon(Context context,
			ProgressBar loading, String mTypeId) {
		// A blank type id leaves the progress bar untouched.
		if (!isEmpty(mTypeId)) {
			Resources res = context.getResources();
			// Takes the layered loading drawable and replaces its ic_item layer, so the spinning
			// frame stays while the centre icon changes per type.
			LayerDrawable layerDrawable = (LayerDrawable) res
					.getDrawable(R.drawable.loading_progress_bar_inset_icon);
			// The icon name is "b2b_ic" followed by the type id, e.g. type "3" resolves "b2b_ic3".
			// That drawable must exist, since getDrawable with id 0 throws
			// Resources.NotFoundException.
			int newDrawableId = res.getIdentifier("b2b_ic" + mTypeId,
					"drawable", context.getPackageName());
			layerDrawable.setDrawableByLayerId(R.id.ic_item,
					res.getDrawable(newDrawableId));
			loading.setIndeterminateDrawable(layerDrawable);

		}
	}

	/**
	 * Like setLoadingProgressBarIcon, but the caller supplies the full drawable name.
	 */
	public static void setLoadingProgressBarIconByName(Context context,
			ProgressBar loading, String name) {
		if (!isEmpty(name)) {
			Resources res = context.getResources();
			LayerDrawable layerDrawable = (LayerDrawable) res
					.getDrawable(R.drawable.loading_progress_bar_inset_icon);
			int newDrawableId = res.getIdentifier(name, "drawable",
					context.getPackageName());
			layerDrawable.setDrawableByLayerId(R.id.ic_item,
					res.getDrawable(newDrawableId));
			loading.setIndeterminateDrawable(layerDrawable);

		}
	}

	/**
	 * getAppInstallTime returns the last update time when one is known, so this reports true on
	 * the first run after install and again after each update. Passing false lets a caller test
	 * without storing, so a later call still sees true.
	 */
	public static boolean isFirstInstall(Context context,
			boolean isSaveNewInstallTime) {
		boolean isFirstInstall = false;
		String oldInstallTime = AppInstallTimePrefs.getInstallTime(context);
		String newInstallTIme = getAppInstallTime(context);
		if (oldInstallTime == null || !oldInstallTime.equals(newInstallTIme)) {
			if (isSaveNewInstallTime)
				AppInstallTimePrefs.setInstallTime(context, newInstallTIme);
			isFirstInstall = true;
		}
		return isFirstInstall;
	}

	/**
	 * Needs at least three spinners (province, city, county in that order); extra ones are ignored
	 * and no listener is attached.
	 */
	public static void setupAddressSpinner(Context context,
			String[] addressNames, Spinner... spinners) {
		setupAddressSpinner(context, addressNames, spinners[0], spinners[1],
				spinners[2], null);
	}

	/**
	 * Sets up the spinners with no preselected names.
	 */
	public static void setupAddressSpinner(Context context,
			Spinner provinceSpinner, Spinner citySpinner, Spinner countySpinner,
			AddressListener addressLisener) {
		setupAddressSpinner(context, null, provinceSpinner, citySpinner,
				countySpinner, addressLisener);
	}

	public static void setupAddressSpinner(Context context,
			String[] addressNames, Spinner provinceSpinner, Spinner citySpinner,
			Spinner countySpinner, AddressListener addressLisener) {
		// All three adapters start with a null cursor; the RegionLoader built below fills them.
		// Each shows one column ("province_name", "city_name", "county_name") in text1.
		final MySimpleCursorAdapter provinceAdapter = new MySimpleCursorAdapter(
				context,// context
				R.layout.item_my_spinner,// resource
				null,// cursor
				new String[] { "province_name" },// from
				new int[] { android.R.id.text1 },// to
				0);// flags

		provinceSpinner.setAdapter(provinceAdapter);

		final MySimpleCursorAdapter cityAdapter = new MySimpleCursorAdapter(
				context, R.layout.item_my_spinner, null,
				new String[] { "city_name" },
				new int[] { android.R.id.text1 }, 0);
		citySpinner.setAdapter(cityAdapter);

		final MySimpleCursorAdapter countyAdapter = new MySimpleCursorAdapter(
				context, R.layout.item_my_spinner, null,
				new String[] { "county_name" },
				new int[] { android.R.id.text1 }, 0);
		countySpinner.setAdapter(countyAdapter);
		// Preselection runs only for exactly three names; any other length skips it completely,
		// and a blank entry skips just its level.
		if (addressNames != null && addressNames.length == 3) {
			for (int i = 0; i < addressNames.length; i++) {
				switch (i) {
				case 0: { // province
					final String province = addressNames[i];
					if (!isEmpty(province)) {
						// The adapter's data changes asynchronously, so the wanted row is looked
						// for on each data change. The observer stays registered until a row
						// matches, then removes itself so later reloads do not reset the user's
						// choice.
						provinceAdapter.registerDataSetObserver(new DataSetObserver() {
									@Override
									public void onChanged() {
										syso(province);
										int count = provinceAdapter.getCount();
										for (int j = 0; j < count; j++) {
											Cursor item = (Cursor) provinceAdapter
													.getItem(j);
											String provinceName = item
													.getString(item
															.getColumnIndex("province_name"));
											// Row names are converted the same way as the
											// Traditional Chinese display before comparison, so
											// the caller's names must be written in that form when
											// isZhTW is on.
											if (Const.isZhTW) {
												provinceName = ZHConverter
														.convert(provinceName,
																1);
											}
											// Each administrative suffix listed is removed from
											// the row name before comparing, so the caller passes
											// the short province name. E.g. a row ending in the
											// province suffix matches the caller's name without
											// it.
											provinceName = provinceName
													.replace("省", "")
													.replace("市", "")
													.replace("自治区", "")
													.replace("壮族", "")
													.replace("回族", "")
													.replace("维吾尔", "");
											if (provinceName.equals(province)) {
												provinceSpinner.setSelection(j);
												provinceAdapter
														.unregisterDataSetObserver(this);
												break;
											}
										}
										super.onChanged();
									}

								});
					}

				}
					break;
				case 1: {// city
					final String city = addressNames[i];
					if (!isEmpty(city)) {
						// Same one-shot matching as for provinces, but city names are compared
						// whole, with no suffixes removed.
						cityAdapter.registerDataSetObserver(new DataSetObserver() {
									@Override
									public void onChanged() {
										syso(city);
										int count = cityAdapter.getCount();
										for (int j = 0; j < count; j++) {
											Cursor item = (Cursor) cityAdapter
													.getItem(j);
											String cityName = item
													.getString(item
															.getColumnIndex("city_name"));
											if (Const.isZhTW) {
												cityName = ZHConverter
														.convert(cityName,
																1);
											}

											if (cityName.equals(city)) {
												citySpinner.setSelection(j);
												cityAdapter
														.unregisterDataSetObserver(this);
												break;

											}
										}
										super.onChanged();
									}
								});

					}
				}
					break;
				case 2: {// county
					final String county = addressNames[i];
					if (!isEmpty(county)) {
						// Same one-shot matching for counties; names are compared whole.
						countyAdapter.registerDataSetObserver(new DataSetObserver() {
									@Override
									public void onChanged() {
										syso(county);
										int count = countyAdapter.getCount();
										for (int j = 0; j < count; j++) {
											Cursor item = (Cursor) countyAdapter
													.getItem(j);
											String countyName = item
													.getString(item
															.getColumnIndex("county_name"));
											if (Const.isZhTW) {
												countyName = ZHConverter
														.convert(countyName,
																1);
											}

											if (countyName.equals(county)) {
												countySpinner.setSelection(j);
												countyAdapter
														.unregisterDataSetObserver(this);
												break;
											}
										}
										super.onChanged();
									}
								});
					}
				}
					break;
				}
			}
		}

		// One loader is shared by all three adapters. Province selection asks it for cities, and
		// city selection asks it for counties, giving a cascade province → city → county.
		final RegionLoader myRegionloader = new RegionLoader(context,
				provinceAdapter, cityAdapter, countyAdapter);
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Empties the lower spinners first so they do not keep the previous
						// province's cities and counties while the new ones load.
						cityAdapter.swapCursor(null);
						countyAdapter.swapCursor(null);

						Cursor item = (Cursor) provinceAdapter
								.getItem(position);
						String provinceCode = item
								.getString(item
										.getColumnIndex("province_code"));
						myRegionloader.updateCity(provinceCode);
						if (addressLisener != null) {
							String provinceName = item
									.getString(item
											.getColumnIndex("province_name"));
							addressLisener.onProvinceSelected(provinceName);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor item = (Cursor) cityAdapter.getItem(position);
				String cityCode = item.getString(item
						.getColumnIndex("city_code"));
				myRegionloader.updateCounty(cityCode);
				if (addressLisener != null) {
					String cityName = item.getString(item
							.getColumnIndex("city_name"));
					// When the city row is the municipality or county placeholder, the listener
					// gets the selected province's name instead, since that is the real city name
					// in that case.
					if (context.getString(R.string.municipality).equals(
							cityName)
							|| context.getString(R.string.county).equals(
									cityName)) {
						Cursor provinceItem = (Cursor) provinceSpinner
								.getSelectedItem();
						cityName = provinceItem
								.getString(provinceItem
										.getColumnIndex("province_name"));
					}
					addressLisener.onCitySelected(cityName);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (addressLisener != null) {
			// County selection triggers no further loading, so a listener is attached only when
			// someone wants the event.
			countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Cursor item = (Cursor) countyAdapter.getItem(position);
					String countyName = item
							.getString(item
									.getColumnIndex("county_name"));
					addressLisener.onCountySelected(countyName);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	public static Spanned getZiHongSeText(String beforeText,
			String ZiHongSeText, String afterText) {
		// The three parts go into HTML unescaped, so any markup in them is parsed too. Only the
		// middle part gets the #C72481 colour.
		return Html.fromHtml("<p>" + beforeText + "<font color=\"#C72481\">"
				+ ZiHongSeText + "</font>" + afterText + "</p>");
	}

	/**
	 * A bare file name such as "a.jpg" becomes "/up/PCAPPimage/userimage/a.jpg"; anything with a
	 * "/" is returned as is.
	 */
	public static String getPostUrl(String url, boolean isToCheckEmpty) {
		if (isToCheckEmpty) {
			// With the check on, null or blank input is returned unchanged.
			if (!isEmpty(url) && !url.contains("/")) {
				url = "/up/PCAPPimage/userimage/" + url;
			}

		} else {
			// Without the check, url must not be null, since contains is called on it directly.
			if (!url.contains("/")) {
				url = "/up/PCAPPimage/userimage/" + url;
			}
		}
		return url;
	}

	/**
	 * Does nothing when the view is not found.
	 */
	public static void viewGone(View parent, int viewId) {
		View v = parent.findViewById(viewId);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public static void viewGone(View v) {
		if (v != null)
			v.setVisibility(View.GONE);
	}

	public static void syso(Object o) {
		// Logs only in developer mode; null is written as the text "null".
		if (Const.DEVELOPER_MODE)
			Log.i("syso", (o == null ? "null" : o) + "");
	}

	public static String getPrice(String price) {
		// Removes currency markers but not spaces, e.g. "￥12.50" becomes "12.50" and "HKD 30"
		// becomes " 30". price must not be null.
		return price.replace("￥", "").replace("NT.", "").replace("HKD", "")
				.replace("MOP", "");
	}

	public static String getName(String path) {
		// Returns the part after the last "/". With no slash, lastIndexOf gives -1, so the whole
		// string is kept; null gives "".
		return path == null ? "" : path.substring(path.lastIndexOf("/") + 1);
	}

	public static void makeToast(Context context, String string, int length) {
		// Passing 0 as the id makes the private method use the text.
		makeToast(context, string, 0, length);
	}

	public static void makeToast(Context context, int stringId, int length) {
		// Passing null text makes the private method fall through to the resource id.
		makeToast(context, null, stringId, length);
	}

	private static void makeToast(Context context, String string, int stringId,
			int length) {
		Toast toast;
		// Non-null text takes priority. Empty text shows nothing, and it is not replaced by the
		// id.
		if (string != null) {
			if (string.length() > 0) {
				// Text passes through getString, so it is converted when isZhTW is on; the
				// resource-id branch below shows resources as they are.
				toast = Toast.makeText(context, getString(string), length);
				// Keeps the gravity and x offset but triples the y offset, moving the toast three
				// times as far from its gravity edge.
				toast.setGravity(toast.getGravity(), toast.getXOffset(),
						toast.getYOffset() * 3);
				// a text toast has no view on API 30+
				View view = toast.getView();
				View tv = view == null ? null : view.findViewById(context.getResources()
						.getIdentifier("message", "id", "android"));
				// The text size is enlarged only when the platform's "message" view exists and is
				// a TextView.
				if (tv instanceof TextView) {
					((TextView) tv).setTextSize(18);
				}

				toast.show();
			}
		} else if (stringId != 0) {
			toast = Toast.makeText(context, stringId, length);
			toast.setGravity(toast.getGravity(), toast.getXOffset(),
					toast.getYOffset() * 3);
			// a text toast has no view on API 30+
			View view = toast.getView();
			View tv = view == null ? null : view.findViewById(context.getResources()
					.getIdentifier("message", "id", "android"));
			if (tv instanceof TextView) {
				((TextView) tv).setTextSize(18);
			}

			toast.show();
		}
	}

	public static String getString(String s) {
		// The 0 passed to ZHConverter differs from the 1 that the spinner matching uses.
		return Const.isZhTW ? ZHConverter.convert(s, 0)
				: s;
	}

	@SuppressWarnings("deprecation")
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The block size is stored in a long, so the product below is computed in long arithmetic
		// and large partitions do not overflow int. The result is in bytes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	@SuppressWarnings("deprecation")
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// Total size is block count times block size, in bytes, on the data partition.
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static String CreateInformationString(Context context, String errorInfo) {
		String VersionName = null;
		String PackageName = null;
		String FilePath = null;
		String PhoneModel = null;
		String AndroidVersion = null;
		String Board = null;
		String Brand = null;
		String Device = null;
		String Display = null;
		String FingerPrint = null;
		String Host = null;
		String ID = null;
		String Manufacturer = null;
		String Model = null;
		String Product = null;
		String Tags = null;
		long Time = 0;
		String Type = null;
		String User = null;

		String useName = null;
		String deviceUUID = null;
		String installTime = null;

		String whPixels = null;
		String density = null;
		String densityDpi = null;
		String isZhTW = null;

		PackageManager pm = context.getPackageManager();

		// installTime is read before getPackageInfo. If the package lookup throws, the Build
		// fields assigned after it stay null and print as "null".
		try {
			installTime = getAppInstallTime(context);
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			VersionName = pi.versionName;
			PackageName = pi.packageName;
			FilePath = context.getFilesDir().getAbsolutePath();
			PhoneModel = android.os.Build.MODEL;
			AndroidVersion = android.os.Build.VERSION.RELEASE;
			Board = android.os.Build.BOARD;
			Brand = android.os.Build.BRAND;
			Device = android.os.Build.DEVICE;
			Display = android.os.Build.DISPLAY;
			FingerPrint = android.os.Build.FINGERPRINT;
			Host = android.os.Build.HOST;
			ID = android.os.Build.ID;
			Manufacturer = android.os.Build.MANUFACTURER;
			Model = android.os.Build.MODEL;
			Product = android.os.Build.PRODUCT;
			Tags = android.os.Build.TAGS;
			Time = android.os.Build.TIME;
			Type = android.os.Build.TYPE;

			User = android.os.Build.USER;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("VM", e.getMessage());

		}
		String ReturnVal = "";
		Date CurDate = new Date();
		// The report stamp uses the same "yyyy/MM/dd HH:mm:ss" layout as getAppInstallTime, in
		// local time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		ReturnVal += "Error Report collected on : " + df.format(CurDate);
		ReturnVal += "\n";
		ReturnVal += "\n";
		ReturnVal += "Informations :";
		ReturnVal += "\n";
		ReturnVal += "==============";
		ReturnVal += "\n";
		ReturnVal += "\n";

		ReturnVal += "userName：" + useName;
		ReturnVal += "\n";
		ReturnVal += "deviceUUID：" + deviceUUID;
		ReturnVal += "\n";
		ReturnVal += "InstallTime：" + installTime;
		ReturnVal += "\n";
		ReturnVal += "whPixels : " + whPixels;
		ReturnVal += "\n";
		ReturnVal += "density : " + density;
		ReturnVal += "\n";
		ReturnVal += "densityDpi : " + densityDpi;
		ReturnVal += "\n";
		ReturnVal += "isZhTW : " + isZhTW;
		ReturnVal += "\n";
		ReturnVal += "Version : " + VersionName;
		ReturnVal += "\n";

		ReturnVal += "Package : " + PackageName;
		ReturnVal += "\n";

		ReturnVal += "FilePath : " + FilePath;
		ReturnVal += "\n";

		ReturnVal += "Phone Model" + PhoneModel;
		ReturnVal += "\n";

		ReturnVal += "Android Version : " + AndroidVersion;
		ReturnVal += "\n";

		ReturnVal += "Board : " + Board;
		ReturnVal += "\n";

		ReturnVal += "Brand : " + Brand;
		ReturnVal += "\n";

		ReturnVal += "Device : " + Device;
		ReturnVal += "\n";

		ReturnVal += "Display : " + Display;
		ReturnVal += "\n";

		ReturnVal += "Finger Print : " + FingerPrint;
		ReturnVal += "\n";

		ReturnVal += "Host : " + Host;
		ReturnVal += "\n";

		ReturnVal += "ID : " + ID;
		ReturnVal += "\n";

		ReturnVal += "Manufacturer : " + Manufacturer;
		ReturnVal += "\n";

		ReturnVal += "Model : " + Model;
		ReturnVal += "\n";

		ReturnVal += "Product : " + Product;
		ReturnVal += "\n";

		ReturnVal += "Tags : " + Tags;
		ReturnVal += "\n";

		ReturnVal += "Time : " + Time;
		ReturnVal += "\n";

		ReturnVal += "Type : " + Type;
		ReturnVal += "\n";

		ReturnVal += "User : " + User;
		ReturnVal += "\n";

		ReturnVal += "Total Internal memory : "
				+ getTotalInternalMemorySize();
		ReturnVal += "\n";

		ReturnVal += "Available Internal memory : "
				+ getAvailableInternalMemorySize();
		ReturnVal += "\n";

		// The error block is added only when errorInfo is non-null.
		if (errorInfo != null) {
			ReturnVal += "\n";

			ReturnVal += "ErrorInfo : " + "\n";

			ReturnVal += "======= " + "\n";

			ReturnVal += errorInfo;
		}

		ReturnVal += "****  End of current Report ***";

		// The same text is saved through Helper and returned, so a caller can both keep and send
		// it.
		new Helper().SaveAsFile(ReturnVal, context);
		return ReturnVal;
	}

	public static AlertDialog showSendDownloadErrorAlert(final Context _context) {
		return AlertUtils.showAlert(_context,
				R.string.msgForErrorReport, R.string.titleForDownloadError,
				R.string.sendCrashReport, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task's remaining arguments are fixed: this Chinese subject text and
						// null.
						SendEmailTask task = new SendEmailTask(_context,
								"下载数据出错", null);
						task.setOnSendEmailListener(new SendEmailTask.OnSendEmailListener() {
							@Override
							public void onSendSuccess() {
							}

							@Override
							public void onSendFail() {
								// A failed send shows the same alert again, so the user can retry
								// until the send succeeds or they choose not now.
								showSendDownloadErrorAlert(_context);
							}
						});
						// Runs on the app's shared limited executor rather than the default
						// AsyncTask executor.
						task.executeOnExecutor(
								Const.LIMITED_TASK_EXECUTOR);
					}
				},

				R.string.notNowSendCrashReport,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Declining closes the screen only when the context is an Activity; other
						// contexts just close the dialog.
						if (_context instanceof Activity) {
							((Activity) _context).finish();
						}
					}
				});
	}
	
	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty, unlike the length check in getResultStatus.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isMobileNO(String mobiles) {
		// Accepts 11 digits starting with 13 and any digit, 15 and any digit but 4, or 18 and 0 or
		// 5–9. The pattern is compiled on every call, and mobiles must not be null.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static boolean isEmail(String email) {
		// The whole string must match Android's built-in email pattern; email must not be null.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getMallUrl(int mallType, int mallTypeItem) {
		// The query ends with "&p=", so the caller appends the page number; page size is fixed at
		// 16.
		return "http://mall.example/JSON/taobaoad.aspx?tpid="
				+ mallType + "&tpid2=" + mallTypeItem + "&PageSize=16&p=";
	}

	public static String getBeautyGoodsUrl(int beautyGoodsType) {
		return "http://www.shop.example/JSON/getproduct.aspx?typeid="
				+ beautyGoodsType + "&pagesize=16&page=";
	}

	/**
	 * A null invite code gives "" instead of a URL; the code is inserted without encoding.
	 */
	public static String getInternalBuyUrl(int beautyGoodsType, String invitecode) {
		if (invitecode==null) {
			return "";
		}
		return "http://www.shop.example/JSON/GetNmProduct.aspx?typeid="
				+ beautyGoodsType + "&invitecode=" + invitecode + "&pagesize=16&page=";
	}


	public static String getMagazineUrl(String userName) {
		// The one-argument URLEncoder.encode uses the platform default charset; the caller appends
		// the page index.
		return "http://www.shop.example/JSON/GetGysProduct.aspx?uname="
				+ URLEncoder.encode(userName) + "&typeid=53&pagesize=18&pageindex=";
	}

	public static void hideZoomController(WebView webView) {
		// Reflection is tried only when the settings API path reports failure.
		if (!hideZoomByHoneycombApi(webView.getSettings())) {
			hideZoomByReflection(webView);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean hideZoomByHoneycombApi(WebSettings websettings) {
		boolean isSuccess = false;
		// Reports success whenever the SDK level qualifies, even if the setter threw, so the
		// reflection path runs only below Honeycomb.
		if (Const.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				websettings.setDisplayZoomControls(false);
			} catch (Exception e) {
			}
			isSuccess = true;
		}
		return isSuccess;
	}

	private static void hideZoomByReflection(WebView webView) {
		try {
			// Puts a new controller whose zoom controls are already GONE into WebView's private
			// mZoomButtonsController field. Any reflection failure is only printed, and the
			// WebView keeps its own controls.
			Field field = WebView.class
					.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public static String getAppInstallTime(Context context) {
		long firstInstallTime = 0; // 应用程序首次安装的时间，单位是 ms
		long lastUpdateTime = 0; // 应用最后更新的时间，单位是 ms
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// From Gingerbread on, the fields are read directly; below that, they are looked up by
			// reflection, and a missing field is caught below.
			if (Const.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				firstInstallTime = pi.firstInstallTime;
				lastUpdateTime = pi.lastUpdateTime;
			} else {
				Field field1 = PackageInfo.class
						.getField("firstInstallTime");
				Field field2 = PackageInfo.class
						.getField("lastUpdateTime");

				firstInstallTime = field1.getLong(pi);
				lastUpdateTime = field2.getLong(pi);
			}

			// The last update time replaces the first install time whenever it is set, so the
			// result changes on every app update.
			if (lastUpdateTime != 0) {
				firstInstallTime = lastUpdateTime;
			}
		} catch (Exception e) {
			// On failure the time stays 0, so the epoch is formatted in local time.
			Log.e("VersionInfo", "Exception", e);
		}

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		return df.format(new Timestamp(firstInstallTime));
	}

	public static boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@SuppressWarnings("deprecation")
	public static boolean isSDFreeSizeLessThan500() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Bytes are converted to whole MiB by truncating division. E.g. 128000 blocks of 4096
		// bytes is 524,288,000 bytes, which is 500 MiB, so the result is false.
		long free = freeBlocks * blockSize / 1024 / 1024;
		return free < 500;
	}

	public static void DialogKeepShowing(DialogInterface dialog) {
		try {
			// Looks up mShowing on the dialog class's direct superclass only, so it works only for
			// dialog classes whose parent declares that field. Any failure is swallowed before
			// dismiss, leaving the dialog untouched.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// Sets the flag to false before calling dismiss; DialogDismiss is the counterpart that
			// sets it back to true.
			field.set(dialog, false);
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	public static void DialogDismiss(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// Sets the flag to true and then dismisses, undoing a previous DialogKeepShowing.
			field.set(dialog, true);
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	public static void showDialog(Dialog dialog) {
		// A null dialog fails the instanceof test and then the null check, so it is ignored.
		if (dialog instanceof AlertDialog) {
			AlertUtils.show((AlertDialog) dialog);
		} else if (dialog != null) {
			try {
				// Errors from show are swallowed, so a failed show goes unreported.
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	public static void dismissDialog(Dialog dialog) {
		try {
			// Dismisses only a showing dialog; null is ignored and errors are swallowed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
		} catch (Exception e) {
		}
	}
}

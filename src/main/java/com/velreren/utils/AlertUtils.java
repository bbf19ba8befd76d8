/*
 * Static helpers that build, show and restyle AlertDialogs. Every showAlert overload returns null
 * without building anything when the context is a finishing Activity. Otherwise it builds through
 * AlertDialog.Builder and passes the dialog to show, which displays it, clears the icon and calls
 * setBackground. Styling finds the framework's internal views by name through getIdentifier in the
 * android package, so it only takes effect after show has laid out the dialog. Every lookup is
 * null-checked and exceptions are caught, so styling never stops the dialog from being returned.
 * OK-style buttons go in the negative slot and cancel-style buttons in the positive slot.
 */
package com.velreren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.publicLib.R;

public final class AlertUtils {

	/**
	 * Private constructor: the class has only static members.
	 */
	private AlertUtils() {
	}

	/**
	 * Used for loading-type dialogs in place of show. It shows first because the framework views
	 * looked up below exist only after show, then applies styling, and it returns the same dialog
	 * even if styling threw.
	 */
	public final static AlertDialog showLoading(final AlertDialog alert) {
		try {

			alert.show();
			Context context = alert.getContext();
			Resources res = context.getResources();
			Button buttonPositive = (Button) alert.findViewById(res
					.getIdentifier("button1", "id", "android"));
			// A visible positive button means the dialog has buttons, so only that button is
			// restyled and all the panel and message styling below is skipped.
			if (buttonPositive != null
					&& buttonPositive.getVisibility() == View.VISIBLE) {
				buttonPositive
						.setBackgroundResource(R.drawable.bg_btn_zhs_solid_padding_selector);
				buttonPositive.setTextColor(res.getColor(R.color.white));
				buttonPositive.setTextSize(18);

			} else {

				TextView message = (TextView) alert.findViewById(res
						.getIdentifier("message", "id", "android"));

				if (message != null && message.getVisibility() == View.VISIBLE) {

					// White text is set so the message stays readable on the grey panels applied
					// below.
					message.setTextColor(res.getColor(R.color.white));

				}
				View contentPanel = alert.findViewById(res.getIdentifier(
						"contentPanel", "id", "android"));
				View customPanel = alert.findViewById(res.getIdentifier(
						"customPanel", "id", "android"));

				// When both panels are visible, they get top and bottom rounded halves so they
				// join into one rounded box. For example, a message plus a custom view gives
				// contentPanel the top corners and customPanel the bottom ones. A single visible
				// panel gets fully rounded corners.
				if (contentPanel != null && customPanel != null) {
					if (contentPanel.getVisibility() == View.VISIBLE
							&& customPanel.getVisibility() == View.VISIBLE) {

						contentPanel
								.setBackgroundResource(R.drawable.shape_grey_corners_top);

						customPanel
								.setBackgroundResource(R.drawable.shape_grey_corners_bottom);

					} else if (contentPanel.getVisibility() == View.VISIBLE) {
						contentPanel
								.setBackgroundResource(R.drawable.shape_grey_corners);

					} else if (customPanel.getVisibility() == View.VISIBLE) {
						customPanel
								.setBackgroundResource(R.drawable.shape_grey_corners);

					}
				} else if (contentPanel != null) {
					// When only one panel exists, its visibility is not checked and it gets full
					// rounded corners anyway.
					contentPanel
							.setBackgroundResource(R.drawable.shape_grey_corners);

				} else if (customPanel != null) {
					customPanel
							.setBackgroundResource(R.drawable.shape_grey_corners);

				}

				// Only ProgressDialog has the number and percent labels, so other dialogs skip
				// these lookups.
				if (alert instanceof ProgressDialog) {
					TextView progressNumber = (TextView) alert.findViewById(res
							.getIdentifier("progress_number", "id", "android"));
					TextView progressPercent = (TextView) alert
							.findViewById(res.getIdentifier("progress_percent",
									"id", "android"));
					if (progressNumber != null) {
						progressNumber.setTextColor(Color.WHITE);
					}

					if (progressPercent != null) {
						progressPercent.setTextColor(Color.WHITE);
					}
				}

			}

		} catch (Exception e) {
		}

		return alert;
	}

	/**
	 * Restyles right after showing and returns the same dialog; exceptions are printed rather than
	 * thrown, so callers always get the dialog back.
	 */
	public final static AlertDialog show(final AlertDialog alert) {
		try {

			alert.show();
			// With id 0 the icon is removed, so the icon every Builder here sets never appears.
			alert.setIcon(0);
			setBackground(alert);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return alert;
	}

	/**
	 * Expects an already shown dialog, as show and showLoading provide. Each framework view is
	 * restyled only if it is found and visible.
	 */
	public static void setBackground(final AlertDialog alert) {
		try {

			Context context = alert.getContext();
			Resources res = context.getResources();

			View titleDivider = alert.findViewById(res.getIdentifier(
					"titleDivider", "id", "android"));

			if (titleDivider != null
					&& titleDivider.getVisibility() == View.VISIBLE) {
				// The colour is set before hiding, but the divider is removed from layout either
				// way.
				titleDivider.setBackgroundColor(res.getColor(R.color.white));
				titleDivider.setVisibility(View.GONE);
			}

			ImageView icon = (ImageView) alert.findViewById(res.getIdentifier(
					"icon", "id", "android"));
			if (icon != null && icon.getVisibility() == View.VISIBLE) {
				icon.setVisibility(View.GONE);
			}

			TextView titleView = (TextView) alert.findViewById(res
					.getIdentifier("alertTitle", "id", "android"));
			if (titleView != null
					&& titleView.getVisibility() == View.VISIBLE) {
				titleView.setTextColor(res.getColor(R.color.zihongse));
				titleView.setGravity(Gravity.CENTER);
			}

			final TextView message = (TextView) alert.findViewById(res
					.getIdentifier("message", "id", "android"));

			if (message != null && message.getVisibility() == View.VISIBLE) {

				// Posted to the message view's queue so the line count is read after layout has
				// run. A one-line message is centred horizontally, while two or more lines keep
				// the default alignment.
				message.post(new Runnable() {
					@Override
					public void run() {
						int lineCount = message.getLineCount();
						if (lineCount <= 1) {
							message.setGravity(Gravity.CENTER_HORIZONTAL);
						}
					}
				});

			}

			Button buttonPositive = (Button) alert.findViewById(res
					.getIdentifier("button1", "id", "android"));
			Button buttonNegative = (Button) alert.findViewById(res
					.getIdentifier("button2", "id", "android"));

			Button buttonNeutral = (Button) alert.findViewById(res
					.getIdentifier("button3", "id", "android"));
			// All three buttons get the same background, white text and size 18 (scaled pixels,
			// the default unit of setTextSize), so their roles are not told apart visually.
			if (buttonPositive != null
					&& buttonPositive.getVisibility() == View.VISIBLE) {
				buttonPositive
						.setBackgroundResource(R.drawable.bg_btn_zhs_solid_padding_selector);
				buttonPositive.setTextColor(res.getColor(R.color.white));
				buttonPositive.setTextSize(18);

			}

			if (buttonNegative != null
					&& buttonNegative.getVisibility() == View.VISIBLE) {
				buttonNegative
						.setBackgroundResource(R.drawable.bg_btn_zhs_solid_padding_selector);
				buttonNegative.setTextColor(res.getColor(R.color.white));
				buttonNegative.setTextSize(18);

			}

			if (buttonNeutral != null
					&& buttonNeutral.getVisibility() == View.VISIBLE) {
				buttonNeutral
						.setBackgroundResource(R.drawable.bg_btn_zhs_solid_padding_selector);
				buttonNeutral.setTextColor(res.getColor(R.color.white));
				buttonNeutral.setTextSize(18);

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Plain alert with a string message and title. The single OK button cancels the dialog, which
	 * also fires any cancel listener. Callers must null-check the result, since it is null for a
	 * finishing Activity.
	 */
	public static AlertDialog showAlert(Context context, final String msg,
			final String title) {

		AlertDialog alert = null;
		// For a finishing Activity, the empty branch skips building and leaves alert null.
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// This icon is cleared again by show, like the icons in every overload below.
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Same as the string overload except that the title comes from a resource id.
	 */
	public static AlertDialog showAlert(Context context, final String msg,
			final int titleId) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(titleId);
			builder.setMessage(msg);
			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Always shows immediately, by delegating with isToShowNow true.
	 */
	public static AlertDialog showAlert(Context context, final int msgId,
			final int titleId) {

		return showAlert(context, msgId, titleId, true);
	}

	public static AlertDialog showAlert(Context context, final int msgId,
			final int titleId, boolean isToShowNow) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			// With isToShowNow false, the dialog is built but neither shown nor styled. Showing it
			// later through AlertUtils.show applies the styling, while calling alert.show directly
			// gives the plain framework look.
			if (isToShowNow) {
				show(alert);
			}

		}
		return alert;
	}

	/**
	 * The caller's listener replaces the default cancel handler. The framework still dismisses the
	 * dialog after a button click, so a null listener just closes it.
	 */
	public static AlertDialog showAlert(Context context, final int msgId,
			final int titleId, final OnClickListener l) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setNegativeButton(R.string.ok, l);

			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * The button label comes from okId instead of the shared OK string, but the button still sits
	 * in the negative slot.
	 */
	public static AlertDialog showAlert(Context context, final int msgId,
			final int titleId, final int okId, final OnClickListener lOk) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setNegativeButton(okId, lOk);

			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * String-message counterpart of the custom-label overload above.
	 */
	public static AlertDialog showAlert(Context context, final String msg,
			final int titleId, final int okId, final OnClickListener lOk) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(titleId);
			builder.setMessage(msg);
			builder.setNegativeButton(okId, lOk);

			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * String message and title, with the shared OK label and the caller's listener.
	 */
	public static AlertDialog showAlert(Context context, final String msg,
			final String title, final OnClickListener l) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton(R.string.ok, l);

			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Two buttons: OK in the negative slot with lOk and Cancel in the positive slot with lCancel.
	 * Neither listener runs when the dialog is cancelled by back or an outside touch.
	 */
	public static AlertDialog showAlert(Context context, final int msgId,
			final int titleId, final OnClickListener lOk,
			final OnClickListener lCancel) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			builder.setNegativeButton(R.string.ok, lOk);
			builder.setPositiveButton(R.string.cancel, lCancel);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Multi-choice list dialog with caller-chosen button labels. A zero title id means no title.
	 * items and checkedItems go straight to the builder, so a non-null checkedItems must be at
	 * least as long as items.
	 */
	public static AlertDialog showMultiChoiceAlert(Context context,
			final int msg, final int title, final String[] items,
			final boolean[] checkedItems,
			final OnMultiChoiceClickListener ml, final int yes,
			final OnClickListener lOk, final int no, final OnClickListener lCancel) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			if (title != 0) {
				builder.setTitle(title);
			}
			// 对话框有 message 时不显示列表
			if (msg != 0 && items == null) {
				// The message is used only when there is no list and msg is non-zero; otherwise
				// the dialog has no message.
				builder.setMessage(msg);
			}
			builder.setMultiChoiceItems(items, checkedItems, ml);
			builder.setNegativeButton(yes, lOk);
			builder.setPositiveButton(no, lCancel);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Resource-id message and title with custom labels: yes labels the negative slot with lOk, and
	 * no labels the positive slot with lCancel.
	 */
	public static AlertDialog showAlert(Context context, final int msg,
			final int title, final int yes, final OnClickListener lOk,
			final int no, final OnClickListener lCancel) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton(yes, lOk);
			builder.setPositiveButton(no, lCancel);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * String-message counterpart of the two-label overload above.
	 */
	public static AlertDialog showAlert(Context context, final String msg,
			final int title, final int yes, final OnClickListener lOk,
			final int no, final OnClickListener lCancel) {
		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton(yes, lOk);
			builder.setPositiveButton(no, lCancel);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * String message and title with the shared OK and Cancel labels, placed in the same slots.
	 */
	public static AlertDialog showAlert(Context context, final String msg,
			final String title, final OnClickListener lOk,
			final OnClickListener lCancel) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton(R.string.ok, lOk);
			builder.setPositiveButton(R.string.cancel, lCancel);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Two-button dialog where every text is passed as a string, with the same slot placement.
	 */
	public static AlertDialog showAlert(Context context, final String msg,
			final String title, final String yes, final String no,
			final OnClickListener lOk, final OnClickListener lCancel) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setNegativeButton(yes, lOk);
			builder.setPositiveButton(no, lCancel);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Custom view with one OK button. After show, outside touches no longer dismiss it, but back
	 * still cancels it because cancelable is left at the builder default.
	 */
	public static AlertDialog showAlert(Context context, final String title,
			final View view, final OnClickListener lOk) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setView(view);
			builder.setNegativeButton(R.string.ok, lOk);
			alert = builder.create();
			show(alert);
			alert.setCanceledOnTouchOutside(false);
		}
		return alert;
	}

	public static AlertDialog showAlert(Context context, final String title,
			final View view, final String ok, final String cancel,
			final OnClickListener lOk, final OnClickListener lCancel) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setView(view);
			// A null label omits that button, so passing null for both gives a view with no
			// buttons at all.
			if (ok != null) {
				builder.setNegativeButton(ok, lOk);
			}

			if (cancel != null) {
				builder.setPositiveButton(cancel, lCancel);
			}

			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * One button labelled by ok. No message is set, so all content comes from the view.
	 */
	public static AlertDialog showAlert(Context context, final String title,
			final String ok, final View view, final OnClickListener lOk) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setView(view);
			builder.setNegativeButton(ok, lOk);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * Shows the message and the view together.
	 */
	public static AlertDialog showAlert(Context context, final String title,
			final String msg, final View view, final OnClickListener lOk,
			final OnClickListener lCancel) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setView(view);
			builder.setNegativeButton(R.string.ok, lOk);
			builder.setPositiveButton(R.string.cancel, lCancel);
			// Back or outside-touch cancels are forwarded to lCancel with which 0, while tapping
			// Cancel passes DialogInterface.BUTTON_POSITIVE (-1), so the listener can tell the two
			// apart.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (lCancel != null) {
						lCancel.onClick(dialog, 0);
					}
				}

			});
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

	/**
	 * No buttons are added, so the dialog closes only by being cancelled, which calls lCancel.
	 */
	public static AlertDialog showAlert(Context context, final String title,
			final View view, final OnCancelListener lCancel) {

		AlertDialog alert = null;
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setView(view);
			builder.setOnCancelListener(lCancel);
			alert = builder.create();
			show(alert);

		}
		return alert;
	}

}

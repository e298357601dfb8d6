/*
 * Shows and hides a single app-wide progress dialog through static methods that share one static
 * field. A show call builds, configures and displays a dialog only when the field is null;
 * hideLoading dismisses it and clears the field so the next show call can build a new one.
 * isShowing reports whether a dialog exists and is on screen. Callers must pair each show with
 * hideLoading, because an existing dialog blocks any new show.
 */
package com.sytelio.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.sytelio.dialog.CustomProgressDialog;

public class LoadingView {

	/**
	 * Shared by every method here; null means no dialog has been created since the last
	 * hideLoading.
	 */
	public static CustomProgressDialog progDailog;

	/**
	 * show loading but don't set text
	 * 
	 * @param context
	 */
	public static void showLoading(Context context) {
		// A second call while a dialog exists does nothing, so an earlier dialog is never replaced
		// or re-shown.
		if ( progDailog == null ) {
			progDailog = new CustomProgressDialog(context);
			progDailog.setCancelable(true);
			progDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					Log.d("Tests","onKey: ");
					// Back key-down dismisses the dialog but leaves the field set, so later show
					// calls stay no-ops until hideLoading runs.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						progDailog.dismiss();
					}
					// Returning false leaves the key unconsumed, so the dialog's default key
					// handling still runs.
					return false;
				}
			});
			progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d("Tests","onCancel: ");
				}
			});
			progDailog.setTitle(null);
			progDailog.setMessage(null);
			progDailog.show();
		}
	}

	/**
	 * show loading and set text
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLoading(Context context, String message) {
		// Same as the one-argument overload, except that the given message is shown in place of
		// null; a call while a dialog exists keeps the old message.
		if ( progDailog == null ) {
			progDailog = new CustomProgressDialog(context);
			progDailog.setCancelable(true);
			progDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					Log.d("Tests","onKey: ");
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						progDailog.dismiss();
					}
					return false;
				}
			});
			progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d("Tests","onCancel: ");
				}
			});
			progDailog.setTitle(null);
			progDailog.setMessage(message);
			progDailog.show();
		}
	}

	/**
	 * hide loading
	 */
	public static void hideLoading() {
		if ( progDailog != null ) {
			progDailog.dismiss();
			// Clearing the field is what lets the next showLoading build a fresh dialog.
			progDailog = null;
		}
	}

	public static boolean isShowing() {
		// False both when no dialog exists and when one was dismissed without hideLoading.
		if ( progDailog != null && progDailog.isShowing() ) {
			return true;
		}
		return false;
	}
}

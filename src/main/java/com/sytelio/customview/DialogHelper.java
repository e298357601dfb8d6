package com.sytelio.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an AlertDialog with a title, a message and one or two buttons. The positive button calls
 * positiveAction and the negative one negativeAction; the flag says whether the dialog is cancelable.
 */
public class DialogHelper {

	public static void showDialog(Context context, String title, String message, String positiveText, boolean cancelable, final DialogHelperInterface dialogInterface) {
		showDialog(context, title, message, positiveText, null, cancelable, dialogInterface);
	}

	public static void showDialog(Context context, String title, String message, String positiveText, String negativeText, boolean cancelable, final DialogHelperInterface dialogInterface) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogInterface.positiveAction();
			}
		});
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogInterface.negativeAction();
				}
			});
		}
		builder.show();
	}
}

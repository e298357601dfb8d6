/*
 * A full-screen, cancelable dialog with two image buttons, start recording and settings; the
 * caller must show it. Start notifies the RecordDialogListener and then dismisses. Settings logs
 * an analytics event, opens SettingActivity and dismisses.
 */
package com.sytelio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sytelio.R;
import com.sytelio.activity.SettingActivity;
import com.sytelio.tool.GoogleAnalyticsManager;

public class RecordDialog extends Dialog {

	ImageView btn_start_record;
	ImageView btn_setting;

	Context context;
	String contentText;
	private final RecordDialogListener listener;

	public RecordDialog(Context context, RecordDialogListener listener) {
		// Uses the platform's black full-screen theme, not the app theme the other dialogs use.
		super(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
		this.listener = listener;
		setupDialog();
	}

	@SuppressWarnings("deprecation")
	private void setupDialog() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_dialog);
		setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);
		btn_start_record = (ImageView) this
				.findViewById(R.id.btn_start_record);
		btn_start_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is notified before the dialog is dismissed.
				listener.onStartClick();
				RecordDialog.this.dismiss();

			}
		});

		btn_setting = (ImageView) this.findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
						"Go to page", "Settings", "");
				// The context is cast to Activity, so this dialog must be created with an Activity
				// context, or the click throws ClassCastException.
				Intent intent = new Intent((Activity) context,
						SettingActivity.class);
				((Activity) context).startActivity(intent);
				RecordDialog.this.dismiss();
			}
		});

	}

	public interface RecordDialogListener {
		public void onStartClick();
	}

}

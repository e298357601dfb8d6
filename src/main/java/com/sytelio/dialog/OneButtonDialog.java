/*
 * A cancelable message dialog with one text button and a close image, shown by its constructor.
 * When a listener is given, the button's click goes to the caller and only the close image
 * dismisses the dialog. Without a listener, both the button and the close image dismiss it.
 */
package com.sytelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.R;

public class OneButtonDialog extends Dialog {

	Context context;

	ImageView btn_close;

	TextView tv_dialog_btn;
	TextView tv_dialog_content;

	String contentText;
	String btnText;
	View.OnClickListener btnClickListener;

	/**
	 * The values are stored before setupDialog runs, because setup reads contentText, btnText and
	 * btnClickListener.
	 */
	public OneButtonDialog(Context context, String contentText,
			String btnText, View.OnClickListener btnClickListener) {
		super(context, R.style.AppTheme);
		this.context = context;
		this.contentText = contentText;
		this.btnText = btnText;
		this.btnClickListener = btnClickListener;
		setupDialog();

	}

	/**
	 * Repeats the setup inline instead of calling setupDialog, so the text button gets a dismiss
	 * handler rather than a caller listener.
	 */
	@SuppressWarnings("deprecation")
	public OneButtonDialog(Context context, String contentText,
			String btnText) {
		super(context, R.style.AppTheme);
		this.context = context;
		this.contentText = contentText;
		this.btnText = btnText;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_button_dialog);
		setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OneButtonDialog.this.dismiss();

			}
		});
		
		tv_dialog_btn = (TextView) findViewById(R.id.tv_dialog_btn);
		tv_dialog_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OneButtonDialog.this.dismiss();
				
			}
		});
		
		tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
		tv_dialog_btn.setText(btnText);
		tv_dialog_content.setText(contentText);
		show();
		
		
	}

	@SuppressWarnings("deprecation")
	private void setupDialog() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_button_dialog);
		setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);
		btn_close = (ImageView) findViewById(R.id.btn_close);

		// 按下按鈕就會 dismiss
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OneButtonDialog.this.dismiss();

			}
		});

		tv_dialog_btn = (TextView) findViewById(R.id.tv_dialog_btn);
		// Whatever the caller passes runs when the button is pressed. If it should close the
		// dialog, it must call dismiss itself, as LoginDialog's warning does.
		tv_dialog_btn.setOnClickListener(btnClickListener);
		tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
		tv_dialog_btn.setText(btnText);
		tv_dialog_content.setText(contentText);
		show();
	}

}

/*
 * Builds a message dialog with two caller-supplied buttons and a close icon, and shows it as soon
 * as it is constructed. The constructor stores the texts and listeners first, and setupDialog then
 * inflates the layout, binds those values to the views and calls show().
 */
package com.sytelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.R;

public class TwoButtonDialog extends Dialog {
	
	Context context;
	ImageView btn_close;
	String contentText, posBtnText, negBtnText;
	TextView tv_dialog_pos_btn, tv_dialog_neg_btn, tv_dialog_content;
	View.OnClickListener posBtnClickListener, negBtnClickListener;
				
	public TwoButtonDialog(Context context, String contentText, String posBtnText, String negBtnText, View.OnClickListener posBtnClickListener, View.OnClickListener negBtnClickListener){
        super(context, R.style.AppTheme);
        this.context=context;
        this.contentText=contentText;
        this.posBtnText=posBtnText;
        this.negBtnText=negBtnText;
        this.posBtnClickListener=posBtnClickListener;
        this.negBtnClickListener=negBtnClickListener;
		// This must run after the fields above are assigned, because setupDialog reads them. It
		// also calls show(), so callers never need to.
		setupDialog();
		
    }
			
	private void setupDialog() {
		
		// Android requires the title feature to be requested before setContentView, and throws if
		// it comes after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.two_button_dialog);
		this.setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);
		
		btn_close = (ImageView)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		tv_dialog_pos_btn = (TextView)findViewById(R.id.tv_dialog_pos_btn);
		// The caller's listeners are attached as they are, and nothing here dismisses the dialog
		// for these two buttons. A listener that should close the dialog has to call dismiss
		// itself.
		tv_dialog_pos_btn.setOnClickListener(posBtnClickListener);
		
		tv_dialog_neg_btn = (TextView)findViewById(R.id.tv_dialog_neg_btn);
		tv_dialog_neg_btn.setOnClickListener(negBtnClickListener);
		
		tv_dialog_content = (TextView)findViewById(R.id.tv_dialog_content);
		
		tv_dialog_pos_btn.setText(posBtnText);
		tv_dialog_neg_btn.setText(negBtnText);
		tv_dialog_content.setText(contentText);
		
		show();
	}
}

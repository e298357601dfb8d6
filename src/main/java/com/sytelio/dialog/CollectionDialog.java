/*
 * Builds and immediately shows a cancelable dialog holding the collect layout over a dark
 * backdrop.
 */
package com.sytelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sytelio.R;

public class CollectionDialog extends Dialog {

	Context context;

	ImageView btn_close;
	
	public CollectionDialog(Context context, View.OnClickListener btnClickListener) {
		super(context, R.style.AppTheme);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_layout);
		setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);
		btn_close = (ImageView) this.findViewById(R.id.collection_btn_close);
		// The close image does not dismiss the dialog by itself. The caller's listener decides
		// what a click does, including whether to dismiss.
		btn_close.setOnClickListener(btnClickListener);
		show();
		
	}

}

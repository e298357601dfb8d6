/*
 * Builds a dialog with the progress layout and a message text view, but does not show it. Callers
 * must call show() themselves and can set the message at any time.
 */
package com.sytelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.sytelio.R;

public class CustomProgressDialog extends Dialog {

	TextView tv_msg;
	
	public CustomProgressDialog(Context context) {
		super(context, R.style.AppTheme);
        setupDialog();
	}
	
	private void setupDialog(){
		try {

			// The no-title feature must be requested before setContentView, or the platform
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.custom_progress_dialog);
			this.getWindow().setBackgroundDrawableResource(R.color.black_90);
			
			tv_msg = (TextView) findViewById(R.id.tv_msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setMessage(String msg){
		tv_msg.setText(msg);
	}
	

}

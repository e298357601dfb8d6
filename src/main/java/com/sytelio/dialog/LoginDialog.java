/*
 * Presents a login chooser that offers the app's own login and sign-up screens plus four
 * third-party sign-in buttons. Construction inflates the layout, routes every click to onClick,
 * initializes ShareSDK and shows the dialog. Login and sign-up dismiss the dialog and start
 * LoginActivity with a "type" extra. The Facebook, WeChat and Weibo buttons fetch a ShareSDK
 * Platform and pass it to the caller's ItemClickListener, while Google calls a separate listener
 * method. The WeChat button first checks, through isAppExist, that a particular package is
 * installed.
 */
package com.sytelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.sytelio.R;
import com.sytelio.activity.LoginActivity;

public class LoginDialog extends Dialog implements View.OnClickListener {

	Context context;
	ImageView btn_close;

	TextView tv_login_btn;
	TextView tv_signup_btn;
	
	ViewGroup btn_facebook;
	ViewGroup btn_google;
	ViewGroup btn_wechat;
	ViewGroup btn_weibo;
	
	/**
	 * Supplied by the creator. The dialog performs no sign-in itself; it only reports which
	 * provider was picked.
	 */
	private final ItemClickListener listener;

	/**
	 * Kept as a field so the warning's own click handler can reach it and dismiss it.
	 */
	OneButtonDialog oneBtnDialog;
	
	@SuppressWarnings("deprecation")
	public LoginDialog(Context context, ItemClickListener listener) {
		super(context, R.style.AppTheme);
		this.context = context;
		this.listener = listener;
		setupDialog();
	}

	@SuppressWarnings("deprecation")
	private void setupDialog(){
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog);
		setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);
		
		// 關閉
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
				
		// 登入 Login
		tv_login_btn = (TextView) findViewById(R.id.tv_login_btn);
		tv_login_btn.setOnClickListener(this);
		
		// 註冊 Sign up
		tv_signup_btn = (TextView) findViewById(R.id.tv_signup_btn);
		tv_signup_btn.setOnClickListener(this);
		
		// facebook 臉書
		btn_facebook = (ViewGroup) findViewById(R.id.btn_facebook);
		btn_facebook.setOnClickListener(this);
		
		// Google
		btn_google = (ViewGroup) findViewById(R.id.btn_google);
		btn_google.setOnClickListener(this);
		
		// 微信
		btn_wechat = (ViewGroup) findViewById(R.id.btn_wechat);
		btn_wechat.setOnClickListener(this);
		
		// 微博
		btn_weibo = (ViewGroup) findViewById(R.id.btn_weibo);
		btn_weibo.setOnClickListener(this);
		
		// ShareSDK is initialized here, before any click can call ShareSDK.getPlatform.
		ShareSDK.initSDK(context);
		
		show();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == btn_close) {
			
			LoginDialog.this.dismiss();
			
		} else if (v == tv_login_btn) {
			
			LoginDialog.this.dismiss();
			
			// The "type" extra tells LoginActivity which mode to open: "login" here and "signup"
			// in the next branch.
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("type", "login");
			context.startActivity(intent);
			
		} else if (v == tv_signup_btn) {
			
			LoginDialog.this.dismiss();
			
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("type", "signup");
			context.startActivity(intent);
			
		} else if (v == btn_facebook) {
			
			// The social buttons leave this dialog open. Dismissing it after sign-in is up to the
			// listener.
			Platform platform = ShareSDK.getPlatform(Facebook.NAME);
			listener.onShareSdkItemClickListener(platform);
			
		} else if (v == btn_google) {
			
			listener.onGoogleClickListener();
			
		} else if (v == btn_wechat) {
			
			// If the package is missing, isAppExist has already shown a warning, and the click
			// does nothing else.
			boolean isApp = isAppExist("com.tencent.mm");
			if (isApp) {
				
				Platform platform = ShareSDK.getPlatform(Wechat.NAME);
				listener.onShareSdkItemClickListener(platform);
				
			}
			
		} else if (v == btn_weibo) {
			
			Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			listener.onShareSdkItemClickListener(platform);
			
		}
	}
	
	/** 判斷是否存在有這個 app    **/
	public boolean isAppExist(String packageName) {

		// Returns true when the package manager finds the package. A NameNotFoundException means
		// the package is not installed; in that case a one-button warning is shown and false is
		// returned.
		PackageManager manager = context.getPackageManager();

		boolean bolRet = false;

		try {
			
			manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			bolRet = true;
			
		} catch (NameNotFoundException e) {
			
			// 手機沒有安裝這個程式
			bolRet = false;
			
			// OneButtonDialog shows itself in its constructor, so creating it is enough to display
			// the warning. Its OK button only dismisses it.
			oneBtnDialog = new OneButtonDialog(context, context.getResources().getString(R.string.warning_app_not_installed), context.getResources().getString(R.string.ok), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					oneBtnDialog.dismiss();
					
				}
			});

		}
		return bolRet;
	}
	
	public interface ItemClickListener {
		public void onShareSdkItemClickListener(Platform platform);
		public void onGoogleClickListener();
	}


}

/*
 * Signs a user in, either with email and password or through a social platform authorized by
 * ShareSDK, and hands the returned account token to the application object. Email login posts the
 * two text fields to the login URL. Social login first runs authorize, waits for the user-info
 * callback in onComplete, copies id, token and name through socialLoginAction, then posts them.
 * The shared socialLogin flag tells loginListener and getLoginInfo which path is running, and a
 * failed social login falls through to socialRegister. Each request shows the loading view, and
 * its listener hides it again.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.model.UserInfo;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.GoogleAnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends SherlockFragment implements View.OnClickListener, PlatformActionListener{

	private final static String TAG = "LoginFragment";

	EditText et_username, et_password;
	TextView btn_login;
	ViewGroup btn_facebook,btn_wechat,btn_weibo,btn_google;
	TextView btn_forgotPassword;
	TextView btn_signUp;

	/**
	 * Kept as a field so the button callback built in isAppExist can reach the dialog and dismiss
	 * it.
	 */
	OneButtonDialog oneBtnDialog;

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);

	}

	public void refresh() {

	}

	public void onDestroy() {
		super.onDestroy();
	}

	private static int RC_SIGN_IN = 1;
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup,
			Bundle paramBundle) {
 
		View layout = View.inflate(getActivity(), R.layout.login_fragment, null);

		et_username = (EditText)layout.findViewById(R.id.et_username);
		et_password = (EditText)layout.findViewById(R.id.et_password);

		btn_login = (TextView)layout.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		btn_signUp = (TextView)layout.findViewById(R.id.btn_signUp);
		btn_signUp.setOnClickListener(this);  


		btn_forgotPassword = (TextView)layout.findViewById(R.id.btn_forgotPassword);
		btn_forgotPassword.setOnClickListener(this);

		btn_facebook = (ViewGroup)layout.findViewById(R.id.btn_facebook);
		btn_facebook.setOnClickListener(this);
		btn_wechat = (ViewGroup)layout.findViewById(R.id.btn_wechat);
		btn_wechat.setOnClickListener(this);
		btn_weibo = (ViewGroup)layout.findViewById(R.id.btn_weibo);
		btn_weibo.setOnClickListener(this);

		// Initialised each time the view is created, before any button tap can reach
		// ShareSDK.getPlatform in onClick.
		ShareSDK.initSDK(getActivity());

		return layout;
	}

/**
 * Shared by login() and socialLogin(); it reads the socialLogin flag to tell which of the two
 * requests it is answering.
 */
public NetworkResponseListener loginListener = new NetworkResponseListener() {
	
		@Override
		public void response(JSONObject response) {
			try {
				boolean result = response.getBoolean(JsonTag.Success);
				Log.d(TAG, "response: ==" + result);
				Log.d(TAG, "response: socialLogin==" + socialLogin);
				// A success response must carry the user token, because getLoginInfo reads it; a
				// JSONException from either step is only printed, and no account data is stored.
				if (result) {
					SyteLioApplication.triggerLoginSuccess = true;
					getLoginInfo(response);
				} else {
					// an unknown social account gets registered instead
					if (socialLogin) {
						socialRegister();
					} else {
						Toast.makeText(getActivity(), "Login failed.", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				LoadingView.hideLoading();
			}
		}
	
		@Override
		public void error(String error) {
			LoadingView.hideLoading();
		}
	};

/**
 * Filled by socialLoginAction from the last platform callback and read later by socialLogin and
 * socialRegister; they keep their old values until the next callback.
 */
String socialId;
String socialToken;
String socialUsername;
String socialPerform;
String region;
/**
 * Resets socialLogin first, so a failed answer shows the toast instead of registering, and
 * getLoginInfo reads name and email from the response.
 */
public void login() {
	socialLogin = false;
	ArrayList<NetworkParam> pairs = new ArrayList<NetworkParam>();
	pairs.add(new NetworkParam("method", "email"));
	pairs.add(new NetworkParam("email", et_username.getText().toString()));
	pairs.add(new NetworkParam("password", et_password.getText().toString()));

	LoadingView.showLoading(getActivity());
	NetworkSetting.sendRequest(pairs, NetworkSetting.loginURL, this.getActivity(), loginListener);
}
/**
 * The method value is the platform word chosen in socialLoginAction, so this must run only after
 * that method has filled the social fields.
 */
public void socialLogin() {
	Log.d(TAG,  "request: socialLogin: Start");
	ArrayList<NetworkParam> pairs = new ArrayList<NetworkParam>();
	pairs.add(new NetworkParam("method", socialPerform));
	pairs.add(new NetworkParam("social_id", socialId));
	pairs.add(new NetworkParam("social_token", socialToken));

	LoadingView.showLoading(getActivity());
	NetworkSetting.sendRequest(pairs, NetworkSetting.loginURL, this.getActivity(), loginListener);
}

public void socialRegister() {
	Log.d(TAG,  "response: socialRegister: Start");
	ArrayList<NetworkParam> pairs = new ArrayList<NetworkParam>();
	pairs.add(new NetworkParam("method", socialPerform));
	pairs.add(new NetworkParam("social_id", socialId));
	pairs.add(new NetworkParam("social_token", socialToken));
	// The region follows the server setting: a China server sends "china", any other sends "hk".
	if(NetworkSetting.isChinaServer) {
		region = "china";
	} else {
		region = "hk";
	}
	pairs.add(new NetworkParam("region", region));

	LoadingView.showLoading(getActivity());
	NetworkSetting.sendRequest(pairs, NetworkSetting.registrationURL, this.getActivity(), socialRegisterListener);
}
/**
 * Set to true in onComplete and to false in login; loginListener and getLoginInfo both branch on
 * it.
 */
boolean socialLogin = false;
/**
 * A successful registration goes straight to getLoginInfo with socialLogin still true, so the
 * stored name comes from socialUsername and the email stays empty.
 */
public NetworkResponseListener socialRegisterListener = new NetworkResponseListener() {
	
		@Override
		public void response(JSONObject response) {
			Log.d(TAG,  "response: NetworkResponseListener: " + response.toString());
			try {
				boolean result = response.getBoolean(JsonTag.Success);
				if (result) {
					getLoginInfo(response);
				} else {
					Toast.makeText(getActivity(), "Register failed.", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				LoadingView.hideLoading();
			}
		}
	
		@Override
		public void error(String error) {
			LoadingView.hideLoading();
		}
	};

	/**
	 * The Handler is bound to the Looper of the thread that created the fragment, so posted work
	 * runs there rather than on the callback's thread.
	 */
	Handler handler = new Handler();

@Override
public void onClick(View v) {
	// Views are compared by reference with the fields set in onCreateView, so this only works
	// after the view has been created.
	if (v == btn_login) {

		login();
	} else if (v == btn_signUp) {

		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "Register", "");

		// Replacing main_frame and adding to the back stack lets the back key return to this login
		// screen.
		SignUpFragment fragment= new SignUpFragment();
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_frame, fragment);

		transaction.addToBackStack("sign up fragment");

		transaction.commit();
 
	} else if (v == btn_forgotPassword) {

		AboutUsFragment fragment= new AboutUsFragment(AboutUsFragment.type.ForgotPassword);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_frame, fragment);

		transaction.addToBackStack("forgot password fragment");

		transaction.commit();

	} else if (v == btn_facebook) {
		Platform plat = null;
		plat = ShareSDK.getPlatform(Facebook.NAME);
		authorize(plat);
	} else if (v == btn_wechat) {
		// Authorization only starts when isAppExist finds the package; otherwise the tap ends
		// here.
		if (isAppExist("com.tencent.mm")) {
			Platform plat = null;
			plat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(plat);
		}
	} else if (v == btn_weibo) {
		Platform plat = null;
		plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		authorize(plat);
	}
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
}

/**
 * A null platform is ignored. A still-valid account is removed first, so each tap forces a fresh
 * authorization. This fragment is then registered as listener, and showUser(null) asks for the
 * current user, which is answered in onComplete with ACTION_USER_INFOR.
 */
private void authorize(Platform plat) {
	if (plat == null) {
		return;
	}

	if (plat.isAuthValid()) {
		plat.removeAccount(true);
	}
	plat.setPlatformActionListener(this);
	plat.SSOSetting(true);
	plat.showUser(null);
}

@Override
public void onCancel(Platform platform, int action) {
	 System.out.println(platform.getName() + "cancel");

}

@Override
public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	Log.d(TAG , "onComplete: " + platform.getName() + "//" + action);
	// user info returned by showUser
	if (action == Platform.ACTION_USER_INFOR) {
		socialLogin = true;
		socialLoginAction(platform, res);

		// socialLoginAction has already filled the fields synchronously; the login request is then
		// sent through the handler after 100 ms.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				socialLogin();
			}
		}, 100);
	}
}

@Override
public void onError(Platform platform, int action, Throwable throwable) {
	Log.d(TAG , "onError: " + platform.getName() + "//" + action, throwable);
}


/**
 * The token always comes from the platform's stored data, but the id and name keys differ by
 * platform: "id" and "name" for Facebook and Weibo, "unionid" and "nickname" for WeChat. For any
 * other platform name, socialPerform, socialId and socialUsername keep their previous values.
 */
public void socialLoginAction(Platform platform, HashMap<String, Object> res) {
	 
	String platName = platform.getName();
	socialToken = platform.getDb().getToken();

	if (platName.equals(Facebook.NAME)) {
		socialPerform = "facebook";
		socialId = (String)res.get("id");
		socialUsername = (String)res.get("name");
	} else if (platName.equals(SinaWeibo.NAME)) {
		socialPerform = "sina";
		socialUsername = (String)res.get("name");
	 	socialId = res.get("id").toString();

	} else if (platName.equals(Wechat.NAME)) {
		socialPerform = "wechat";
		socialUsername = (String)res.get("nickname");
	 
	 	socialId = res.get("unionid").toString();
	}
}

/**
 * UserToken is required; if it is missing, the JSONException is caught below, nothing is stored
 * and the activity stays open. Email login also needs UserName and UserEmail in the same response.
 */
public void getLoginInfo(JSONObject response) {
	try {
		String token = response.getString(JsonTag.UserToken);
		Log.d(TAG, "getLoginInfo: token received");
		Log.d(TAG, "getLoginInfo: socialLogin="+socialLogin);
		
		String name = "";
		String email = "";

		// Social responses are not read for name or email; the name from the platform's user info
		// is used, and the email stays empty.
		if (socialLogin) {
			name = socialUsername;
		} else {
			name = response.getString(JsonTag.UserName);
		 	email = response.getString(JsonTag.UserEmail);
		}

		Log.d(TAG, "getLoginInfo: name==="+name);
		Log.d(TAG, "getLoginInfo: email==="+email);

		UserInfo info = new UserInfo(name, email);
		SyteLioApplication.getInstance().logined = true;
		SyteLioApplication.getInstance().accountToken = token;
		SyteLioApplication.getInstance().userInfo = info;

		// Saved only after all three fields are set, so the persisted state holds the new token
		// together with its user info.
		SyteLioApplication.getInstance().save();

		// Listeners for this action are told to refresh before the host activity is closed.
		Intent intent = new Intent("Refresh Login Detail");
		getActivity().sendBroadcast(intent);
		getActivity().finish();
	} catch (JSONException e) {
		e.printStackTrace();
	}
}

/**
 * Returns true when the PackageManager knows the package. On NameNotFoundException it builds a
 * one-button warning dialog, whose button dismisses it, and returns false.
 */
public boolean isAppExist(String packagename){
		PackageManager manager = getActivity().getPackageManager();  
		try {  
			manager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);  
		 return true;
		} catch (PackageManager.NameNotFoundException e) {  
			     oneBtnDialog = new OneButtonDialog(getActivity(), getActivity().getResources().getString(R.string.warning_app_not_installed),getActivity().getResources().getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						oneBtnDialog.dismiss();
					}
				});
			 return false;
		} 
}

}

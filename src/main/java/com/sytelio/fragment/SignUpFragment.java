/*
 * Collects a username, email, password and confirmation for a new account and sends them to the
 * registration endpoint. onCreateView sets the host LoginActivity's title and binds the fields and
 * buttons. onClick handles the region toggle and, for sign-up, runs fieldChecking and then signup.
 * The outcome arrives through the NetworkResponseListener callbacks: response stores the returned
 * user and token in the application singleton, broadcasts a refresh and closes the activity, while
 * error only hides the loading indicator.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.LoginActivity;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.model.UserInfo;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends SherlockFragment implements View.OnClickListener, NetworkResponseListener {
	
	TextView btn_regionCn, btn_regionHk, btn_signUp;
	ViewGroup ly_regionTitle, ly_regionBtn;   
	EditText et_username, et_email, et_password, et_confirmPassword;
	/**
	 * Region value sent to the server, either "china" or "hk"; the region buttons set it, but
	 * signup replaces it from the server setting before sending.
	 */
	String region = "china";
	
	/**
	 * Kept in a field so the button listener built inside fieldChecking can dismiss this same
	 * dialog.
	 */
	OneButtonDialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();  
	}
	
	/**
	 * Requires a LoginActivity host, whose actionBarTitle is set to the sign-up title before the
	 * layout is inflated; any other host throws ClassCastException.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((LoginActivity)getActivity()).actionBarTitle.setText(R.string.signup_title);
		
		View view = View.inflate(getActivity(), R.layout.sign_up_fragment, null);
		
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_email = (EditText) view.findViewById(R.id.et_email);
		et_password = (EditText) view.findViewById(R.id.et_password);
		et_confirmPassword = (EditText) view.findViewById(R.id.et_confirmPassword);
		
		ly_regionTitle = (ViewGroup) view.findViewById(R.id.ly_regionTitle);
		ly_regionBtn = (ViewGroup) view.findViewById(R.id.ly_regionBtn);
		
		btn_regionCn = (TextView) view.findViewById(R.id.btn_regionCn);
		btn_regionCn.setOnClickListener(this);
		btn_regionHk = (TextView) view.findViewById(R.id.btn_regionHk);
		btn_regionHk.setOnClickListener(this);
		btn_signUp = (TextView) view.findViewById(R.id.btn_signUp);
		btn_signUp.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The chosen button gets white text and the other gets gray text, and each gets its own
		// background; the Hong Kong branch uses the _selected drawable variants.
		if(v == btn_regionCn){
			region = "china";
			setButtonColor(btn_regionCn, btn_regionHk);
			btn_regionCn.setBackgroundResource(R.drawable.gray_button2);
			btn_regionHk.setBackgroundResource(R.drawable.blank_button2);
		}else if(v == btn_regionHk){
			region = "hk";
			setButtonColor(btn_regionHk, btn_regionCn);
			btn_regionHk.setBackgroundResource(R.drawable.gray_button2_selected);
			btn_regionCn.setBackgroundResource(R.drawable.blank_button2_selected);
		}else if(v == btn_signUp){
			// The request is sent only when fieldChecking returns true.
			if(fieldChecking()) signup();
		}
	}
	
	/**
	 * The first argument is styled as selected (white text), the second as unselected (gray).
	 */
	public void setButtonColor(TextView btn, TextView btn2){
		btn.setTextColor(getResources().getColor(R.color.white));
		btn2.setTextColor(getResources().getColor(R.color.gray));
	}
	
	/**
	 * Returns true only when all four fields are filled, the email passes Utils.EmailFormat and
	 * both passwords match. Fields are checked in order and the first failure picks the message;
	 * for example, an empty username combined with a bad email reports only the username.
	 */
	public boolean fieldChecking(){
		boolean checked = false;
		String message = "";
		
		if(et_username.getText().toString().equals("")){
			message = getResources().getString(R.string.signup_username);
		}else if(et_email.getText().toString().equals("") || !Utils.EmailFormat(et_email.getText().toString()) ){
			message = getResources().getString(R.string.signup_email);
		}else if(et_password.getText().toString().equals("")){
			message = getResources().getString(R.string.signup_password);
		}else if(et_confirmPassword.getText().toString().equals("")){
			message = getResources().getString(R.string.signup_confirm_password);
		}else{
			checked = true;
		}
		
		if(!checked){
			// The message is the warning prefix followed by the name of the first missing field.
			dialog = new OneButtonDialog(getActivity(), getResources().getString(R.string.warning_please_enter) + message, getResources().getString(R.string.back), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else if(!et_password.getText().toString().equals(et_confirmPassword.getText().toString())){
			// Reached only when every field is filled; for password "abc" and confirmation "abd"
			// this builds the mismatch dialog and turns the true result back to false.
			dialog = new OneButtonDialog(getActivity(), getResources().getString(R.string.signup_diff_password), getResources().getString(R.string.back), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			checked = false;
		}
		
		return checked;
	}
	
	public void signup(){
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		params.add( new NetworkParam("method", "email") );
		params.add( new NetworkParam("email", et_email.getText().toString()) );
		params.add( new NetworkParam("password", et_password.getText().toString()) );
		params.add( new NetworkParam("name", et_username.getText().toString()) );
		
		// The region sent follows NetworkSetting.isChinaServer and overwrites whatever the region
		// buttons stored.
		if( NetworkSetting.isChinaServer ){
			region = "china";
		}else{
			region = "hk";
		}
		
		params.add( new NetworkParam("region", region) );
		// This loading view is hidden again in both response and error.
		LoadingView.showLoading(getActivity());
		NetworkSetting.sendRequest(params, NetworkSetting.registrationURL, getActivity(), this);
	}
	
	@Override
	public void response(JSONObject response) {
		try {
			// Any missing key throws JSONException, which is only printed; finally still hides the
			// loading view either way.
			if( response.getBoolean(JsonTag.Success) ){
				UserInfo userInfo = new UserInfo(response.getString(JsonTag.UserName), response.getString(JsonTag.UserEmail));
				SyteLioApplication.getInstance().logined = true;
				SyteLioApplication.getInstance().accountToken = response.getString(JsonTag.UserToken);
				SyteLioApplication.getInstance().userInfo = userInfo;
				// All three login values are set on the application singleton before save is
				// called.
				SyteLioApplication.getInstance().save();
				
				// The broadcast action "Refresh Login Detail" lets listening screens update before
				// the host activity closes.
				Intent intent = new Intent("Refresh Login Detail");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			}else{
				Toast.makeText(getActivity(), "Login failed.", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			LoadingView.hideLoading();
		}
	}

	@Override
	public void error(String message) {
		// The error message is not shown to the user; only the loading view is removed.
		LoadingView.hideLoading();
	}
	
}

/*
 * Shows one of three pages in a WebView, chosen by the type enum: a bundled about page, a bundled
 * terms page, or the remote forgot-password page. The type is kept in the arguments bundle so it
 * survives the system recreating the fragment through the no-argument constructor. onCreateView
 * reads the type back before setUpView picks the page.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.LoginActivity;
import com.sytelio.network.NetworkSetting;

@SuppressLint("ValidFragment")
public class AboutUsFragment extends SherlockFragment{
	
	public static enum type{
		AboutUs, 
		PrivacyPolicy,
		ForgotPassword
	}
	
	private type pageType;
	private TextView title;
	private WebView wv_about;
	private ImageView img;
	/**
	 * The system needs this constructor to recreate the fragment, and pageType then comes from the
	 * arguments.
	 */
	public AboutUsFragment(){
	}

	@SuppressLint("ValidFragment")
	public AboutUsFragment(type pageType){
		this.pageType = pageType;
		Bundle args = new Bundle();
		args.putSerializable("pageType", pageType);
		setArguments(args);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The type is read from the arguments because the field is unset after recreation.
		// getArguments is null if the no-argument constructor was used directly.
		pageType = (type) getArguments().getSerializable("pageType");
		View v = View.inflate(getActivity(), R.layout.about_us_fragment, null);
		img = (ImageView) v.findViewById(R.id.top_img);
		title = (TextView) v.findViewById(R.id.top_title);
		img.setVisibility(View.GONE);
		wv_about = (WebView) v.findViewById(R.id.wv_about);
		
		setUpView();
		
		return v;
	}

	public void setUpView(){
		switch (pageType) {
		case AboutUs:
			title.setText(R.string.about_us);
			// 0: English, 1: Traditional Chinese, 2: Simplified Chinese
			switch (SyteLioApplication.getInstance().getLangIndex()) {
			case 0:
				wv_about.loadUrl("file:///android_asset/about_us_ENG.html");
				break;
			case 1:
				wv_about.loadUrl("file:///android_asset/about_us_TC.html");		
				break;
			case 2:
				wv_about.loadUrl("file:///android_asset/about_us_CN.html");		
				break;
			}
			break;
		case PrivacyPolicy:
			title.setText(R.string.privacy_policy);
			switch (SyteLioApplication.getInstance().getLangIndex()) {
			case 0:
				wv_about.loadUrl("file:///android_asset/TermsAndConditions_Eng.html");
				break;
			case 1:
				wv_about.loadUrl("file:///android_asset/TermsAndConditions_TC.html");
				break;
			case 2:
				wv_about.loadUrl("file:///android_asset/TermsAndConditions_CN.html");
				break; 
			}
			break;
		case ForgotPassword:
			
			((LoginActivity)getActivity()).actionBarTitle.setText(R.string.forgot_password);
			String url = NetworkSetting.PATH_FORGOT_PASSWORD;
			
			// SC and TC append a language suffix to the path, and every other language uses the
			// bare path.
			switch (SyteLioApplication.currentLanguage) {
			case SC:
				url += "/sc";
				break;
			case TC:
				url += "/tc";
				break;
			default:
				break;
			}
			wv_about.loadUrl(url);
			
			break;
		}
	}
	
}

/*
 * Shows the privacy policy in a WebView loaded from a bundled asset, under a top bar whose icon is
 * hidden and whose title reads privacy policy.
 */
package com.sytelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.R;

public class PrivacyFragment extends SherlockFragment {

	private WebView wv_about;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(getActivity(), R.layout.about_us_fragment, null);
		ImageView topImg = (ImageView) view.findViewById(R.id.top_img);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		topImg.setVisibility(View.GONE);
		topTitle.setText(R.string.privacy_policy);
		
		wv_about = (WebView) view.findViewById(R.id.wv_about);
		wv_about.loadUrl("file:///android_asset/privacy_policy.html");
		
		return view;
	}	
}

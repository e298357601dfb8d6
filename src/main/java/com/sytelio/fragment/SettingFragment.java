/*
 * Shows the settings screen: pickers for language and background colour index, links to the about
 * and terms screens, and read-only version and server labels. onCreateView binds the views, labels
 * both picker buttons from the application's current indices and builds both list dialogs. Clicks
 * then either show one of those dialogs or replace the main frame with another fragment. Choosing
 * a language changes it application-wide, then detaches and reattaches this fragment, so
 * onCreateView runs again and every label and dialog is rebuilt in the new language.
 */
package com.sytelio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.SettingActivity;
import com.sytelio.network.NetworkSetting;

public class SettingFragment extends SherlockFragment implements View.OnClickListener {
	
	/**
	 * Clickable rows; onClick tells them apart by reference, so each must be bound in onCreateView
	 * before any click can arrive.
	 */
	private TextView btn_about, btn_terms, btn_language, btn_colorIndex, btn_version;
	
	private TextView tv_version, tv_server;
	
	/**
	 * Position i here is both dialog row i and the index the application stores, so the order must
	 * match SyteLioApplication.LanguageType and getLangIndex must stay within 0 to 2.
	 */
	final int[] langsTitle = { R.string.en, R.string.zhtw, R.string.zhcn };
	/**
	 * Same index contract as langsTitle: changeColorIndex receives the tapped row, and
	 * getColorIndex is used to index this array.
	 */
	final int[] colorIndexTitle = { R.string.high, R.string.medium, R.string.low };
	
	private AlertDialog langAlert;
	private AlertDialog colorIndexAlert;
	
	/**
	 * Set when a language is picked here; the host activity gets the same flag through
	 * setLangChange.
	 */
	private boolean langChange = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.setting_fragment, null);
		btn_language = (TextView) view.findViewById(R.id.btn_language);
		btn_language.setOnClickListener(this);
		btn_colorIndex = (TextView) view.findViewById(R.id.btn_colorIndex);
		btn_colorIndex.setOnClickListener(this);
		btn_about = (TextView) view.findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		btn_terms = (TextView) view.findViewById(R.id.btn_terms);
		btn_terms.setOnClickListener(this);
		btn_version = (TextView) view.findViewById(R.id.btn_version);
		btn_version.setOnClickListener(this);
		
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		tv_server = (TextView) view.findViewById(R.id.tv_server);
		
		// Label reads as the select-language text, a dash, then the current language's name; an
		// index outside the array would throw here.
		String languageBtnText = getString(R.string.select_language) + " - " + getString(langsTitle[(SyteLioApplication.getInstance().getLangIndex())]);
		btn_language.setText(languageBtnText);
		
		String colorIndexBtnText = getString(R.string.select_bg_color_index) + " - " + getString(colorIndexTitle[(SyteLioApplication.getInstance().getColorIndex())]); 
		btn_colorIndex.setText(colorIndexBtnText);
		
		try {
			// Looks up this app's own package; with versionName 1.2 and versionCode 5 the label
			// ends in ": 1.2(5)". If the lookup fails, the label keeps its layout text.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			tv_version.setText(getActivity().getResources().getString(R.string.app_version) + ": " + pInfo.versionName + "(" +  pInfo.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(NetworkSetting.isChinaServer){
			tv_server.setText(getActivity().getResources().getString(R.string.app_server_cn));
		}else{
			tv_server.setText(getActivity().getResources().getString(R.string.app_server_hk));
		}
		
		// Both dialogs are rebuilt on every view creation, so after a language change their titles
		// and rows use the new locale.
		setUpLanguageDialog();
		setUpColorIndexDialog();
		
		return view;
	}
	
	public void setUpLanguageDialog(){
		
		CharSequence[] titleList = new CharSequence[langsTitle.length];
		for(int i = 0; i < langsTitle.length; i++){
			titleList[i] = getActivity().getResources().getString(langsTitle[i]);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(R.string.select_language));
		builder.setItems(titleList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Row position maps straight to the enum constant with the same ordinal.
				SyteLioApplication.getInstance().changeLanguage(SyteLioApplication.LanguageType.values()[item], getActivity());
				// Recreating the view rereads the language index; the host's header is then
				// redrawn and the host is told a change happened.
				refreshFragment();
				((SettingActivity)getActivity()).initHeader();
				((SettingActivity)getActivity()).setLangChange(true);
				langChange = true;
				langAlert.cancel();
			}
		});
		
		langAlert = builder.create();
	}
	
	public void setUpColorIndexDialog(){
		
		CharSequence[] titleList = new CharSequence[colorIndexTitle.length];
		for(int i = 0; i < colorIndexTitle.length; i++){
			titleList[i] = getActivity().getResources().getString(colorIndexTitle[i]);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(R.string.select_bg_color_index));
		builder.setItems(titleList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				SyteLioApplication.getInstance().changeColorIndex(item);
				String colorIndexBtnText = getString(R.string.select_bg_color_index) + " - " + getString(colorIndexTitle[(SyteLioApplication.getInstance().getColorIndex())]);
				// Only this button label depends on the colour index, so unlike the language path
				// no fragment refresh is done.
				btn_colorIndex.setText(colorIndexBtnText);
			}
		});
		
		colorIndexAlert = builder.create();
	}
	
	/**
	 * Detach destroys this fragment's view and attach creates it again in one committed
	 * transaction, so onCreateView reruns on the same fragment instance.
	 */
	public void refreshFragment(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
	    ft.detach(this);
	    ft.attach(this);
	    ft.commit();
	}

	@Override
	public void onClick(View v) {
		// The language check stands apart from the else-if chain, but because btn_language is a
		// different view from the others, one click triggers at most one action.
		if(v == btn_language){
			langAlert.show();
		}
		if(v == btn_colorIndex){
			colorIndexAlert.show();
		}else if(v == btn_about){
			AboutUsFragment aboutUsFragment = new AboutUsFragment(AboutUsFragment.type.AboutUs);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Replacing main_frame and adding to the back stack lets Back return to settings; the
			// host layout must contain main_frame.
			ft.replace(R.id.main_frame, aboutUsFragment);
			ft.addToBackStack("about fragment");
			ft.commit();
		}else if(v == btn_terms){
			PrivacyFragment privacyFragment = new PrivacyFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.main_frame, privacyFragment);
			ft.addToBackStack("privacy fragment");
			ft.commit();
		}else if(v == btn_version){
			
		}
	}
	
}

package com.sytelio.activity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.R;
import com.sytelio.tool.CommonFunction;
import com.sytelio.SyteLioApplication;
import com.sytelio.fragment.SettingFragment;

/** Hosts SettingFragment, which pushes the about and terms pages into main_frame. */
public class SettingActivity extends SherlockFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_movie);
		initHeader();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new SettingFragment()).commit();
	}

	/** Builds the header again, so that it follows a language change. */
	public void initHeader() {
		CommonFunction.setEditHeader(this, R.string.setting, this);
	}

	/** MainActivity refreshes its screens on return when the language changed here. */
	public void setLangChange(boolean langChange) {
		SyteLioApplication.langChange = langChange;
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
}

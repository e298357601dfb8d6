/*
 * Places a fresh HelpFragment in main_frame of the shared activity_edit_movie layout, under a
 * header titled with R.string.help.
 */
package com.sytelio.activity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.R;
import com.sytelio.tool.CommonFunction;
import com.sytelio.fragment.HelpFragment;

/** Shows the tutorial pages from the server (HelpFragment); the pages' buttons close it. */
public class HelpActivity extends SherlockFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_movie);
		// This activity is passed as the header's click listener, so any click routed to onClick
		// finishes it.
		CommonFunction.setEditHeader(this, R.string.help, this);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new HelpFragment()).commit();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

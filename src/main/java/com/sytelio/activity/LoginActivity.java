package com.sytelio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.R;
import com.sytelio.tool.CommonFunction;
import com.sytelio.fragment.LoginFragment;
import com.sytelio.fragment.SignUpFragment;

/**
 * Hosts LoginFragment (extra "type" = "login") or SignUpFragment ("signup") in main_frame. The
 * fragments push sign-up and forgot-password pages on its back stack and finish it on success.
 */
public class LoginActivity extends SherlockFragmentActivity implements View.OnClickListener {

	public TextView actionBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_movie);
		boolean signUp = "signup".equals(getIntent().getStringExtra("type"));
		actionBarTitle = CommonFunction.setEditHeader(this, signUp ? R.string.signup_title : R.string.login, this);
		Fragment fragment = signUp ? new SignUpFragment() : new LoginFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back pops sign-up or forgot-password first, then closes the screen.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			actionBarTitle.setText(R.string.login);
		} else {
			finish();
		}
	}
}

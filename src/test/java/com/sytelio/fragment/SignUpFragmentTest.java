/*
 * Opens the login screen and switches to sign-up. It submits three invalid forms and checks each
 * warning dialog's text, then submits a valid form and checks that the login screen closes and the
 * app is logged in. Finally it checks that the menu's first row shows the new user's name and
 * email.
 */
package com.sytelio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.activity.LoginActivity;
import com.sytelio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, reached from the login screen's sign-up button. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest extends ServerTest {

	/**
	 * Each call types all four fields and presses sign-up, so every call is a complete submission.
	 */
	private static void fill(LoginActivity login, String name, String email, String password, String confirm) {
		LoginFragmentTest.type(login, R.id.et_username, name);
		LoginFragmentTest.type(login, R.id.et_email, email);
		LoginFragmentTest.type(login, R.id.et_password, password);
		LoginFragmentTest.type(login, R.id.et_confirmPassword, confirm);
		login.findViewById(R.id.btn_signUp).performClick();
	}

	/**
	 * Reads the body text of the most recently shown dialog, which is the warning from the last
	 * submission.
	 */
	private static String warning() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
	}

	@Test
	public void signUpWarnsAboutBadFieldsThenRegistersAndLogsIn() throws Exception {
		ActivityController<MainActivity> main = startApp();
		LoginActivity login = LoginFragmentTest.openLogin(main);
		login.findViewById(R.id.btn_signUp).performClick();
		// Runs the switch to sign-up, so its fields exist before fill looks them up.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		String please = login.getString(R.string.warning_please_enter);

		fill(login, "", "cara@accounts.test", "pw1", "pw1");
		// An empty name gives the shared please-enter prefix followed by the field's label. The
		// password mismatch below uses its own message, without the prefix.
		assertEquals(please + login.getString(R.string.signup_username), warning());
		fill(login, "Cara", "cara@", "pw1", "pw1");
		assertEquals(please + login.getString(R.string.signup_email), warning());
		fill(login, "Cara", "cara@accounts.test", "pw1", "pw2");
		assertEquals(login.getString(R.string.signup_diff_password), warning());

		fill(login, "Cara", "cara@accounts.test", "pw1", "pw1");
		// Registration ends with the login screen finishing and the application marked logged in.
		assertTrue(idleUntil(login::isFinishing, 5000));
		assertTrue(SyteLioApplication.getInstance().logined);
		// Resuming the main activity lets it show the new user in the menu.
		main.resume();
		assertEquals("Cara\ncara@accounts.test", LoginFragmentTest.menuRow(main.get(), 0));
	}
}

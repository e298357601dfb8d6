/*
 * For each of three languages, switches the app language, opens LoginActivity and taps forgot
 * password, then checks that the screen shows AboutUsFragment with the forgot-password title. It
 * also checks that the web view was pointed at a server page whose title is in that language.
 * Finally it posts two emails to the last page's form.
 */
package com.sytelio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.SyteLioApplication.LanguageType;
import com.sytelio.activity.LoginActivity;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The login screen's "forgot password" shows the server's page in the app's language. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends ServerTest {

	@Test
	public void forgotPasswordLoadsTheServersPageInTheAppsLanguage() throws Exception {
		// languages and titles are parallel arrays, matched by index.
		LanguageType[] languages = { LanguageType.ENG, LanguageType.TC, LanguageType.SC };
		String[] titles = { "<title>Forgot password</title>", "<title>忘記密碼</title>", "<title>忘记密码</title>" };
		String url = null;
		for (int i = 0; i < languages.length; i++) {
			SyteLioApplication.getInstance().changeLanguage(languages[i]);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "login");
			LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			activity.findViewById(R.id.btn_forgotPassword).performClick();
			// Idling runs the fragment transaction the click posted, so findFragmentById below can
			// see it.
			ShadowLooper.idleMainLooper();

			assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof AboutUsFragment);
			assertEquals(activity.getString(R.string.forgot_password), activity.actionBarTitle.getText().toString());
			// The shadow only records the URL, so the test fetches the page itself to read its
			// contents.
			url = Shadows.shadowOf((WebView) activity.findViewById(R.id.wv_about)).getLastLoadedUrl();
			// With the \A delimiter, the Scanner returns the whole response as a single token.
			String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
			assertTrue(url + " shows " + page, page.contains(titles[i]));
		}
		// the page's form: a malformed email gets the form again, a well-formed one the confirmation
		for (String email : new String[] { "amy", "amy@example.com" }) {
			// The expected value is whether the address has an @: for "amy" the response must
			// still contain the form, and for the full address it must not; the email is the
			// failure message.
			assertEquals(email, email.contains("@"), !post(url, "email=" + email).contains("<form"));
		}
	}
}

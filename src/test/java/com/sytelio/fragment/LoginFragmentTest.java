/*
 * Covers login from the screen MainActivity opens at the first start: email login with a wrong and
 * then a right password, and social login through Facebook, Weibo and Wechat. Each social identity
 * is set as system properties named sharesdk.<platform>.id, .name and .token before its button is
 * tapped. Static helpers find the LoginActivity intent among those MainActivity started, type into
 * its fields, and read the left menu rows, so other tests can drive a login the same way.
 */
package com.sytelio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.activity.LoginActivity;
import com.sytelio.activity.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Email and social login on the login screen MainActivity opens at the first start. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends ServerTest {

	/**
	 * These are the platforms whose identity properties are cleared after each test.
	 */
	private static final String[] PLATFORMS = {"Facebook", "Wechat", "SinaWeibo"};

	@After
	public void clearIdentities() {
		for (String name : PLATFORMS) {
			System.clearProperty("sharesdk." + name + ".id");
			System.clearProperty("sharesdk." + name + ".name");
			System.clearProperty("sharesdk." + name + ".token");
		}
	}

	public static LoginActivity openLogin(ActivityController<MainActivity> main) {
		// getNextStartedActivity removes intents in start order; the loop skips the others until
		// it reaches LoginActivity, and it fails with a null intent if none was started.
		Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
		while (!LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = Shadows.shadowOf(main.get()).getNextStartedActivity(); // the tutorial, opened last
		}
		// the tutorial, on top, is gone through first (HelpAdapter ends the first-open state there),
		// so MainActivity's onResume refreshes only on a login
		SyteLioApplication.getInstance().changeFirstOpenState(false);
		// Pausing MainActivity here lets a later resume() run its onResume again, as it would
		// after returning from the login screen.
		main.pause();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	public static void type(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/** Logs in by email through the login screen and returns to the resumed MainActivity. */
	public static void logIn(ActivityController<MainActivity> main, String email, String password) throws Exception {
		// A successful login is seen as the login activity finishing.
		final LoginActivity login = openLogin(main);
		type(login, R.id.et_username, email);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(login::isFinishing, 5000));
		main.resume();
	}

	/** The text of a left-menu row as MenuListViewAdapter draws it (row 0 is the first row under the header). */
	public static String menuRow(MainActivity main, int row) {
		ListView list = (ListView) main.leftMenuFragment.getView().findViewById(R.id.list);
		// The row + 1 skips adapter position 0, the header, so row 0 is the first menu entry.
		View cell = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) cell.findViewById(R.id.menuListViewTitle)).getText().toString();
	}

	private static boolean finishesAfterClick(LoginActivity login, int button) throws Exception {
		login.findViewById(button).performClick();
		// LoginFragment sends the social login 100 ms after ShareSDK's answer
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The method returns whether the activity finished within 5 seconds of that delay.
		return idleUntil(login::isFinishing, 5000);
	}

	@Test
	public void emailLoginRefusesAWrongPasswordThenLogsInAndRefreshesTheMenu() throws Exception {
		ActivityController<MainActivity> main = startApp();
		LoginActivity login = openLogin(main);
		assertHeaderClear(login);
		// a social sign-in the server refuses first: the email login still takes the email path
		System.setProperty("sharesdk.Facebook.id", "");
		System.setProperty("sharesdk.Facebook.name", "Ghost");
		login.findViewById(R.id.btn_facebook).performClick();
		assertTrue(idleUntil(() -> "Register failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		type(login, R.id.et_username, "amy@example.com");
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(() -> "Login failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A wrong password shows a toast and keeps the login screen open.
		assertFalse(login.isFinishing());

		type(login, R.id.et_password, "secret");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(login::isFinishing, 5000));
		// A successful email login stores the user's state in the app's shared preferences.
		SharedPreferences prefs = login.getSharedPreferences(SyteLioApplication.PREFS_NAME, Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("logined", false));
		assertEquals("Amy", prefs.getString("username", null));
		assertEquals("amy@example.com", prefs.getString("email", null));
		assertFalse(prefs.getString("accountToken", "").isEmpty());

		// The flag is set on login and cleared by MainActivity's resume, which also redraws the
		// menu.
		assertTrue(SyteLioApplication.triggerLoginSuccess);
		main.resume();
		assertFalse(SyteLioApplication.triggerLoginSuccess);
		// Row 0 shows the name and email on two lines, and row 1 becomes logout.
		assertEquals("Amy\namy@example.com", menuRow(main.get(), 0));
		assertEquals(login.getString(R.string.logout), menuRow(main.get(), 1));
	}

	@Test
	public void facebookLogsInAKnownAccount() throws Exception {
		// The server is expected to know Facebook id 10001 as Ben.
		System.setProperty("sharesdk.Facebook.id", "10001");
		System.setProperty("sharesdk.Facebook.name", "Ben");
		System.setProperty("sharesdk.Facebook.token", "facebook-token");
		ActivityController<MainActivity> main = startApp();
		assertTrue(finishesAfterClick(openLogin(main), R.id.btn_facebook));
		assertTrue(SyteLioApplication.getInstance().logined);
		main.resume();
		// A Facebook account shows only the name in the first menu row, with no email line.
		assertEquals("Ben", menuRow(main.get(), 0));
	}

	@Test
	public void weiboRegistersAndLogsInANewAccount() throws Exception {
		// An id the server does not know is registered first and then logged in.
		System.setProperty("sharesdk.SinaWeibo.id", "accounts-weibo-1");
		System.setProperty("sharesdk.SinaWeibo.name", "Wei");
		System.setProperty("sharesdk.SinaWeibo.token", "sinaweibo-token");
		assertTrue(finishesAfterClick(openLogin(startApp()), R.id.btn_weibo));
		assertTrue(SyteLioApplication.getInstance().logined);
		assertEquals("Wei", SyteLioApplication.getInstance().userInfo.username);
	}

	@Test
	public void wechatNeedsItsAppThenRegistersANewAccount() throws Exception {
		System.setProperty("sharesdk.Wechat.id", "accounts-wechat-1");
		System.setProperty("sharesdk.Wechat.name", "Xin");
		System.setProperty("sharesdk.Wechat.token", "wechat-token");
		LoginActivity login = openLogin(startApp());
		// Without the Wechat package installed, the click shows a warning dialog and nothing logs
		// in.
		login.findViewById(R.id.btn_wechat).performClick();
		TextView warning = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
		assertEquals(login.getString(R.string.warning_app_not_installed), warning.getText().toString());
		assertFalse(SyteLioApplication.getInstance().logined);

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		// Once a package named com.tencent.mm is registered with the shadow package manager, the
		// same screen's Wechat button goes on to log in.
		Shadows.shadowOf(login.getPackageManager()).installPackage(wechat);
		assertTrue(finishesAfterClick(login, R.id.btn_wechat));
		assertEquals("Xin", SyteLioApplication.getInstance().userInfo.username);
	}
}

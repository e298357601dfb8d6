/*
 * Logs in through the shared helper and then picks the third row of the left menu. That must open
 * the login screen with type "login", clear the logged-in flag asynchronously, show the visitor
 * name and turn menu row 0 into the login entry. It then sends the old token to the favourite-film
 * endpoint and expects the server to report it as expired.
 */
package com.sytelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.fragment.LoginFragmentTest;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Logout from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends ServerTest {

	@Test
	public void logoutFromTheMenuDropsTheTokenShowsTheVisitorAndOpensLogin() throws Exception {
		ActivityController<MainActivity> main = startApp();
		LoginFragmentTest.logIn(main, "amy@example.com", "secret");
		final SyteLioApplication app = SyteLioApplication.getInstance();
		String token = app.accountToken;
		// Clears the starts from startup and login, so the next started activity is the one the
		// logout opens.
		Shadows.shadowOf(main.get()).clearNextStartedActivities();

		ListView list = (ListView) main.get().leftMenuFragment.getView().findViewById(R.id.list);
		// Clicks row 2 with a freshly made row view and id 0.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		Intent next = Shadows.shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("login", next.getStringExtra("type"));
		assertTrue(idleUntil(() -> !app.logined, 5000));
		assertEquals(main.get().getString(R.string.visitor), app.userInfo.username);
		assertEquals(main.get().getString(R.string.login), LoginFragmentTest.menuRow(main.get(), 0));

		// The one-element array lets the anonymous listener hand back the answer. Errors are
		// ignored, so a failed request shows up as the 5 s wait failing.
		final JSONObject[] answer = new JSONObject[1];
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		params.add(new NetworkParam("token", token));
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_GET_FAVOURITE_FILM_LIST, main.get(), new NetworkResponseListener() {
			public void response(JSONObject response) {
				answer[0] = response;
			}

			public void error(String error) {
			}
		});
		assertTrue(idleUntil(() -> answer[0] != null, 5000));
		assertEquals("Token expired", answer[0].getString("errorMsg"));
	}
}

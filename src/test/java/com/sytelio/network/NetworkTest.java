/*
 * Sends real requests through HttpClient and NetworkSetting to the test server. A multipart login
 * gets a token, ServerTest's uploadFilm sends a film, and the get-film path, parsed by JsonPaser,
 * must return the same id, name and description. A request to a missing path must give one error
 * and an alert whose positive button sends it again, giving a second error. An answer that is not
 * a JSON object must also reach the listener as an error.
 */
package com.sytelio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sytelio.ServerTest;
import com.sytelio.model.Film;
import com.sytelio.system.JsonPaser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The multipart upload, the film read back, and the Retry of a failed request. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends ServerTest {

	/**
	 * Keeps the last successful result and counts errors; the test's wait conditions poll both
	 * fields.
	 */
	static class Listener implements NetworkResponseListener {
		JSONObject result;
		int errors;

		public void error(String error) {
			errors++;
		}

		public void response(JSONObject result) {
			this.result = result;
		}
	}

	@Test
	public void uploadedFilmIsReadBackByGetFilm() throws Exception {
		HttpClient login = new HttpClient(NetworkSetting.loginURL);
		// The multipart calls go in this order: open, add each form part, finish, and only then
		// read the response.
		login.connectForMultipart();
		login.addFormPart("method", "email");
		login.addFormPart("email", "amy@example.com");
		login.addFormPart("password", "secret");
		login.finishMultipart();
		String token = new JSONObject(login.getResponse()).getString("token");

		// The non-ASCII film name checks that text survives the upload and the read back
		// unchanged.
		JSONObject uploaded = uploadFilm(token, "海灘 Day", "Waves");
		assertTrue(uploaded.getBoolean("success"));

		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		params.add(new NetworkParam("film_id", uploaded.getInt("film_id") + ""));
		final Listener listener = new Listener();
		// Uses the application as the context here; the failure test below passes an Activity.
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_GET_FILM, RuntimeEnvironment.getApplication(), listener);
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return listener.result != null;
			}
		}, 10000));
		Film film = JsonPaser.getFilmWithToken(listener.result);
		assertEquals(uploaded.getInt("film_id"), film.getId());
		assertEquals("海灘 Day", film.getName());
		assertEquals("Waves", film.getDescription());
	}

	@Test
	public void failedRequestShowsADialogWhoseRetrySendsItAgain() throws Exception {
		// A real built Activity serves as the context, for the failure dialog checked below.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Listener listener = new Listener();
		NetworkSetting.sendRequest(new ArrayList<NetworkParam>(), NetworkSetting.PATH_DOMAIN + "index.php/missing", activity, listener);
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return listener.errors == 1;
			}
		}, 10000));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Pressing the positive button sends the same request again, which fails again and raises
		// the error count to 2.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return listener.errors == 2;
			}
		}, 10000));

		// an answer that is no JSON object (a web page) reaches the listener as an error too
		NetworkSetting.sendRequest(new ArrayList<NetworkParam>(), NetworkSetting.PATH_FORGOT_PASSWORD, activity, listener);
		// The count keeps growing across the three requests on the same listener, so this waits
		// for 3.
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return listener.errors == 3;
			}
		}, 10000));
	}
}

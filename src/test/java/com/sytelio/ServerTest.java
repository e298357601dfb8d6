package com.sytelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.activity.MainActivity;
import com.sytelio.customview.LoadingView;
import com.sytelio.model.UserInfo;
import com.sytelio.network.HttpClient;
import com.sytelio.network.NetworkSetting;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * Base of the tests that reach the app's server: starts the stub server once for the JVM, trusts its
 * certificate as the device would, and points sytelio.host (NetworkSetting.PATH_DOMAIN) at it before
 * any network class loads. They speak TLS through the JDK's own provider: Robolectric's Conscrypt,
 * put first, breaks the JDK's TLS set-up.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerTest {

	public interface Condition {
		boolean holds() throws Exception;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		if (System.getProperty("sytelio.host") == null) {
			StubServer server = StubServer.start(0);
			HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
			System.setProperty("sytelio.host", URI.create(server.baseUrl()).getAuthority());
		}
	}

	/** Robolectric keeps the app's statics between tests: drop a loading dialog and a login flag an earlier test left, as a new process would. */
	@Before
	public void dropLeftLoadingDialog() {
		LoadingView.progDailog = null;
		SyteLioApplication.triggerLoginSuccess = false;
	}

	/**
	 * Runs the main looper, its clock going on 10 ms a round (the app posts with delays, on the main and on its own
	 * threads), until the condition holds (the server answers on other threads); false after the timeout.
	 */
	public static boolean idleUntil(Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** A POST of a form body to the URL; the text of the answer. */
	public static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** A POST to the stub server's API, as the test's own setup or check: keys and values in turn. */
	public static JSONObject api(String name, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		return new JSONObject(post(NetworkSetting.PATH_DOMAIN + "index.php/api/" + name, body.toString()));
	}

	/** Uploads a public film as EditMovieInfoFragment.SendHttpRequestTask sends it; the server's answer. */
	public static JSONObject uploadFilm(String token, String name, String description) throws Exception {
		HttpClient client = new HttpClient(NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/UploadFilm");
		client.connectForMultipart();
		client.addFormPart("token", token);
		client.addFormPart("name", name);
		client.addFormPart("description", description);
		client.addFormPart("is_public", "true");
		client.addFilePart("video", "final.mp4", new byte[] { 0, 1, 2, (byte) 255 });
		client.addFilePart("thumbnail", "logo.png", new byte[] { 9, 8 });
		client.finishMultipart();
		return new JSONObject(client.getResponse());
	}

	/** Uploads public films until the server lists at least n, so that its lists run past a page. */
	public static void publicFilmsAtLeast(String token, int n) throws Exception {
		while (api("GetBestFilmList", "keyword", "").getInt("total_film_count") < n) {
			uploadFilm(token, "Extra", "");
		}
	}

	/** Registers a new email user with the password "pw" at the server; its answer carries the token. */
	public static JSONObject register(String name, String email) throws Exception {
		return api("register", "method", "email", "email", email, "password", "pw", "name", name, "region", "hk");
	}

	/** Registers a new user and logs the app in with the token the server returns; returns the token. */
	public static String login() throws Exception {
		String email = "films" + System.nanoTime() + "@example.com";
		JSONObject r = register("Films", email);
		SyteLioApplication app = SyteLioApplication.getInstance();
		app.logined = true;
		app.accountToken = r.getString("token");
		app.userInfo = new UserInfo(r.getString("name"), email);
		return app.accountToken;
	}

	/** The app's start: at the first open MainActivity opens LoginActivity and the tutorial. */
	public static ActivityController<MainActivity> startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The app's start, past the first-open login and tutorial. */
	public static ActivityController<MainActivity> startMain() {
		SyteLioApplication.getInstance().changeFirstOpenState(false);
		return startApp();
	}

	/** The fragment in the activity's main frame. */
	public static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity's header spans the bar, its title centred and clear of the header's buttons. */
	public static void assertHeaderClear(SherlockFragmentActivity activity) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lays the bar out
		ViewGroup header = (ViewGroup) activity.getSupportActionBar().getCustomView();
		View title = header.findViewById(R.id.actionBarTitle);
		assertEquals(activity.getWindow().getDecorView().getWidth(), header.getWidth());
		assertEquals(header.getWidth(), title.getLeft() + title.getRight(), 1);
		for (int i = 0; i < header.getChildCount(); i++) {
			View button = header.getChildAt(i);
			assertTrue(button == title || button.getVisibility() != View.VISIBLE
					|| button.getRight() <= title.getLeft() || button.getLeft() >= title.getRight());
		}
	}

	/** A touch at (x, y) of the view, as the host dispatches it. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}

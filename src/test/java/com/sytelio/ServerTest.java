package com.sytelio;

import com.sytelio.customview.LoadingView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * Base of the tests that reach the app's server: starts the stub server once for the JVM and points
 * sytelio.domain (NetworkSetting.PATH_DOMAIN) at it before any network class loads.
 */
public abstract class ServerTest {

	public interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		if (System.getProperty("sytelio.domain") == null) {
			System.setProperty("sytelio.domain", StubServer.start(0).baseUrl());
		}
	}

	/** Robolectric keeps the app's statics between tests: drop a loading dialog an earlier test left, as a new process would. */
	@Before
	public void dropLeftLoadingDialog() {
		LoadingView.progDailog = null;
	}

	/** Runs the main looper until the condition holds (the server answers on other threads); false after the timeout. */
	public static boolean idleUntil(Condition condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}

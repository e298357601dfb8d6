package com.sytelio;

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

package com.sytelio;

/** The build constants that Gradle would generate for this app. */
public final class BuildConfig {
	public static final boolean isChinaServer = false;
}

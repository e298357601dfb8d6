/*
 * Four public static int codes, numbered 1 to 4, shared program-wide.
 */
package com.sytelio.system;

public class Constant {

	public static int RESULT_LOAD_MATERIAL = 1;
	public static int RESULT_LOAD_MOVIE = 2;
	public static int RESULT_MAKE_VIDEO = 3;
	public static int RC_SIGN_IN = 4;
}

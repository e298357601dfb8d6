/*
 * Holds the process-wide state of the app. It sets up crash reporting, sharing and the database,
 * restores the interface language and the login state, and builds the cache-file paths that the
 * movie-making screens read and write. Activities reach the single instance through getInstance()
 * and share its public fields, such as the source paths, sound flags and login data. Preferences
 * live in one private SharedPreferences file and record the language, colour index, first-open
 * flag and user details. The steps in onCreate run in a fixed order because later steps depend on
 * earlier ones.
 */
package com.sytelio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytelio.datebase.DBUtils;
import com.sytelio.model.UserInfo;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SyteLioApplication extends Application {

	public static final String PREFS_NAME = "AREFILMPREFS";
	/**
	 * Kept in step with the "IsFirstOpen" preference only by changeFirstOpenState;
	 * getFirstOpenState reads the preference directly.
	 */
	public static boolean isFirstOpen = false;
	public static String[] sysLanguageCode = { "en", "zh_CN", "zh_TW" };
	/**
	 * Indexed by LanguageType ordinal: 0 is English, 1 is Traditional Chinese and 2 is Simplified
	 * Chinese, matching ENG, TC and SC.
	 */
	public static Locale[] locales;
	public static boolean langChange = false;
	
	public static boolean triggerLoginSuccess = false;
	public static boolean mReturnStype = false;
	
	/**
	 * Set by activityResumed and cleared by activityPaused, so it reflects only the screens that
	 * call those two methods.
	 */
	private static boolean activityVisible;
	public static int currentColorIndex;
	public static enum LanguageType {
		ENG, TC, SC
	};
	public static LanguageType currentLanguage;

	/**
	 * Assigned in onCreate; getInstance returns null before that point.
	 */
	private static SyteLioApplication singleton;

	public RequestQueue requestQueue;

	public int cameraId;
	/** locale types include English, Traditional Chinese, Simplified Chinese*/
	public final static int kLocaleCount=3;

	public boolean logined = false;
	public int timeRange=5;
	public UserInfo userInfo = null;
	public String accountToken;

	public String material_thumbnail_path;
	public String material_audio_dest_path;
	public String material_dest_path;
	public String final_audio_dest_path;
	public String final_thumbnail_path;
	public String movie_audio_dest_path;
	public String movie_thumbnail_path;
	public String movie_dest_path;
	public String watermark_path;
	public String logo_path_en;
	public String logo_path_tc;
	public String logo_path_sc;
	
	public String material_src_name;
	public String material_src_path;
	public String movie_src_path;
	public String final_dest_path;
	public String final_tmp_dest_path;
	
	public boolean have_material_sound;
	public boolean have_movie_sound;
	public boolean prepared_movie, edited_movie, prepared_material, edited_material;

	private DBUtils dbUtils;
	
	public static SyteLioApplication getInstance() {
		return singleton;
	}
	
	public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
    
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
	}

	/**
	 * The order matters. initLocates must run before checkLanguage, because changeLanguage indexes
	 * the locales array. load runs after the language is applied, so the visitor name is read from
	 * the chosen locale's resources.
	 */
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		singleton = this;
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		initDB();
		initLocates();
		checkLanguage();
		load();
		initPath();
	}

	/**
	 * All work files are fixed names inside the app cache directory, so each new movie overwrites
	 * the previous files.
	 */
	private void initPath() {
		final_thumbnail_path = getCacheDir() + "/result_buffer";
		final_dest_path = getCacheDir() + "/final.mp4";
		material_dest_path = getCacheDir() + "/background.mp4";
		
		material_audio_dest_path = getCacheDir() + "/background.wav";
		material_thumbnail_path = getCacheDir() + "/background_buffer";
		movie_audio_dest_path = getCacheDir() + "/foreground.wav";
		movie_thumbnail_path = getCacheDir() + "/foreground_buffer";

		movie_dest_path = getCacheDir() + "/foreground.mp4";
		watermark_path = getCacheDir() + "/logo.png";
		logo_path_en = getCacheDir() + "/sytelio_logo_en.png";
		logo_path_tc = getCacheDir() + "/sytelio_logo_tc.png";
		logo_path_sc = getCacheDir() + "/sytelio_logo_sc.png";
		
		final_audio_dest_path = getCacheDir() + "/final_audio.wav";
		final_tmp_dest_path = getCacheDir() + "/prefinal.mp4";
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Clears the chosen sources before a new movie is built and turns both sound tracks back on by
	 * default.
	 */
	public void initMovieMaking() {
		material_src_name=null;
		material_src_path=null;
		movie_src_path=null;
		
		have_material_sound=true;
		have_movie_sound=true;
	}
	
	private void initLocates() {
		locales = new Locale[kLocaleCount];
		locales[0] = Locale.ENGLISH;
		locales[1] = Locale.TRADITIONAL_CHINESE;
		locales[2] = Locale.SIMPLIFIED_CHINESE;
	}

	private void initDB() {
		dbUtils = new DBUtils(this);
	}

	/**
	 * The logined flag and the user details are committed together. When userInfo is null, nothing
	 * in the editor is committed.
	 */
	public void save() {
		SharedPreferences.Editor localEditor = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		localEditor.putBoolean("logined", logined);
		if (userInfo != null) {
			localEditor.putString("username", userInfo.username);
			localEditor.putString("email", userInfo.email);
			localEditor.putString("accountToken", accountToken);
			localEditor.commit();
		}

	}

	/**
	 * A logged-in user is rebuilt from the stored name, email and token, with empty strings if a
	 * key is missing. Otherwise a visitor placeholder user is created, so userInfo is never null
	 * after this call.
	 */
	public void load() {
		SharedPreferences localSharedPreferences = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		logined = localSharedPreferences.getBoolean("logined", false);
		if (logined) {
			String user, user_email;
			user = localSharedPreferences.getString("username", "");
			user_email=localSharedPreferences.getString("email", "");
			userInfo = new UserInfo(user, user_email);
			accountToken = localSharedPreferences.getString("accountToken", "");
		} else {
			// visitor
			userInfo = new UserInfo(getResources().getString(R.string.visitor), "xxx@com.hk");
		}
	}

	public int getLangIndex() {
		return currentLanguage.ordinal();
	}

	/**
	 * Applies the locale to the application resources and saves its ordinal under "Lang", which
	 * checkLanguage reads back on the next launch. For example, SC has ordinal 2 and maps to
	 * Locale.SIMPLIFIED_CHINESE.
	 */
	public void changeLanguage(LanguageType index) {
		currentLanguage = index;
		Resources res = getApplicationContext().getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		Configuration config = res.getConfiguration();
		// setLocale is only available from API 17; older versions assign the public locale field
		// instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locales[currentLanguage.ordinal()]);
		} else {
			config.locale = locales[currentLanguage.ordinal()];
		}
		res.updateConfiguration(config, metrics);
		SharedPreferences.Editor localEditor = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		localEditor.putInt("Lang", currentLanguage.ordinal());
		localEditor.commit();
	}

	/**
	 * Same as the single-argument form, except that it updates the given activity's resources
	 * rather than the application's.
	 */
	public void changeLanguage(LanguageType index, Activity activity) {
		currentLanguage = index;
		Resources res = activity.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		Configuration config = res.getConfiguration();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locales[currentLanguage.ordinal()]);
		} else {
			config.locale = locales[currentLanguage.ordinal()];
		}
		res.updateConfiguration(config, metrics);
		SharedPreferences.Editor localEditor = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		localEditor.putInt("Lang", currentLanguage.ordinal());
		localEditor.commit();
	}

	/**
	 * The first launch picks a language from the device locale and sets "checkedLang". Later
	 * launches restore the saved "Lang" ordinal, or 0 (English) if none was stored.
	 */
	private void checkLanguage() {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!sharedPreferences.getBoolean("checkedLang", false)) {
			String lang = Locale.getDefault().getLanguage();
			// contains is used, so any language code containing "en" selects English.
			if (lang.contains(sysLanguageCode[0])) {
				changeLanguage(LanguageType.ENG);
			} else if (lang.contains("zh")) {
				// mainland China uses Simplified Chinese, other regions Traditional
				if (Locale.getDefault().getCountry().toLowerCase().contains("cn")) {
					changeLanguage(LanguageType.SC);
				} else {
					changeLanguage(LanguageType.TC);
				}
			} else {
				changeLanguage(LanguageType.ENG);
			}
			SharedPreferences.Editor localEditor = getApplicationContext()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
					.edit();
			localEditor.putBoolean("checkedLang", true);
			localEditor.commit();
		} else {
			int index = sharedPreferences.getInt("Lang", 0);
			// The stored value must be 0 to 2, or values() indexing throws.
			changeLanguage(LanguageType.values()[index]);
		}
	}

	/**
	 * Updates both the static field and the preference. getColorIndex reads only the preference
	 * and defaults to 1.
	 */
	public void changeColorIndex(int index) {
		currentColorIndex = index;
		SharedPreferences.Editor localEditor = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		localEditor.putInt("ColorIndex", currentColorIndex);
		localEditor.commit();
	}
	
	public int getColorIndex() {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt("ColorIndex", 1);
	}

	public void changeFirstOpenState(boolean state) {
		isFirstOpen = state;
		SharedPreferences.Editor localEditor = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		localEditor.putBoolean("IsFirstOpen", isFirstOpen);
		localEditor.commit();
	}

	/**
	 * Defaults to true until changeFirstOpenState stores a value.
	 */
	public boolean getFirstOpenState() {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("IsFirstOpen", true);
	}

	/**
	 * Created on the first call and reused by every later call.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public DBUtils getDbUtils() {
		return dbUtils;
	}
}

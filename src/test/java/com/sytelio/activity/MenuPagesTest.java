/*
 * Drives MainActivity's left menu and SettingActivity under Robolectric to check language and
 * colour choices, the about and privacy pages, and the way into help. The helpers work as a chain:
 * clickMenu finds a row by its shown title and clicks it, and openSettings uses it to start
 * settings, then builds SettingActivity from the intent MainActivity sent. menuTitles reads the
 * titles the menu actually renders, so a test can see them change language. The language test
 * relies on the static SyteLioApplication.langChange flag, which is set by choosing a language and
 * cleared once MainActivity resumes.
 */
package com.sytelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.fragment.AboutUsFragment;
import com.sytelio.fragment.PrivacyFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings, and the menu's about us, privacy and help. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest extends ServerTest {

	/** The titles the left menu shows once laid out. */
	private static List<String> menuTitles(MainActivity main) {
		// The list only creates child rows once measured and laid out, so it is given a fixed 720
		// by 4000 size, tall enough for every row.
		ListView list = (ListView) main.leftMenuFragment.getView().findViewById(R.id.list);
		list.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		List<String> titles = new ArrayList<String>();
		// Starts at 1 to skip the header at position 0, and reads only children the layout
		// created.
		for (int i = 1; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.menuListViewTitle)).getText().toString());
		}
		return titles;
	}

	/** Clicks the left menu's row with this title, as its list shows it (position 0 is the header). */
	private static void clickMenu(MainActivity main, int title) {
		// Works on adapter views rather than laid-out children, so no layout is needed, and
		// compares against getString so the match follows the current locale.
		ListView list = (ListView) main.leftMenuFragment.getView().findViewById(R.id.list);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (main.getString(title).equals(((TextView) row.findViewById(R.id.menuListViewTitle)).getText().toString())) {
				list.performItemClick(row, i, 0);
				// Runs the work the click posted, such as fragment transactions, before the caller
				// checks the screen.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no row has the title, so the test stops here rather than on a later
		// null.
		fail("no menu row " + main.getString(title));
	}

	private static String webUrl(FragmentActivity activity) {
		// Both the about and the privacy pages load into the wv_about web view, so this reads
		// whichever page is showing.
		return Shadows.shadowOf((WebView) activity.findViewById(R.id.wv_about)).getLastLoadedUrl();
	}

	private static SettingActivity openSettings(MainActivity main) {
		clickMenu(main, R.string.setting);
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		// Robolectric records the start rather than performing it, so the activity is built here
		// from that same intent.
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void languageChangesTheSettingsAndTheMainScreenOnReturn() {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		assertTrue(menuTitles(main).contains("Help"));
		Fragment front = shown(main);
		assertNotNull(front);
		// Pausing now lets the later resume act as the user's return from settings.
		controller.pause();
		SettingActivity settings = openSettings(main);
		assertEquals("Language - English", text(settings, R.id.btn_language));

		// The dialog items picked in turn, with the labels and titles expected after each, matched
		// by index: 2 gives Simplified Chinese, 0 English, 1 Traditional Chinese.
		int[] item = { 2, 0, 1 };
		String[] language = { "语言 - 简体中文", "Language - English", "語言 - 繁體中文" };
		String[] setting = { "设置", "Settings", "設定" };
		for (int i = 0; i < 3; i++) {
			settings.findViewById(R.id.btn_language).performClick();
			Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item[i]);
			ShadowLooper.idleMainLooper();
			assertEquals(language[i], text(settings, R.id.btn_language));
			assertEquals(setting[i], ((TextView) settings.getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle)).getText().toString());
		}
		assertTrue(SyteLioApplication.langChange);

		// Traditional Chinese was the last choice, so the main screen must rebuild itself in it
		// when resumed.
		settings.finish();
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertFalse(SyteLioApplication.langChange);
		// The fragment shown before leaving was replaced on return.
		assertNotSame(front, shown(main));
		assertTrue(menuTitles(main).toString(), menuTitles(main).contains("使用說明"));
	}

	@Test
	public void colourIsSavedAboutAndTermsOpenVersionShows() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity settings = openSettings(main);
		assertEquals("Version: 1.0(1)", text(settings, R.id.tv_version));

		settings.findViewById(R.id.btn_colorIndex).performClick();
		// Item 0 is stored as colour index 0 and labelled High.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, SyteLioApplication.getInstance().getColorIndex());
		assertEquals("Background Colour Index - High", text(settings, R.id.btn_colorIndex));

		settings.findViewById(R.id.btn_about).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(settings) instanceof AboutUsFragment);
		assertEquals("file:///android_asset/about_us_ENG.html", webUrl(settings));
		// Back leaves the about page before the terms button is pressed.
		settings.onBackPressed();
		ShadowLooper.idleMainLooper();
		settings.findViewById(R.id.btn_terms).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(settings) instanceof PrivacyFragment);
		assertEquals("file:///android_asset/privacy_policy.html", webUrl(settings));
	}

	@Test
	public void menuOpensAboutUsPrivacyAndHelp() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Clears earlier starts, so the later getNextStartedActivity sees only the start the help
		// row makes.
		Shadows.shadowOf(main).clearNextStartedActivities();

		clickMenu(main, R.string.about_us);
		assertEquals("about us fragment", shown(main).getTag());
		assertHeaderClear(main); // no search button here
		assertEquals("file:///android_asset/about_us_ENG.html", webUrl(main));
		// the system rebuilds the page when the activity is recreated
		main = controller.recreate().get();
		assertEquals("file:///android_asset/about_us_ENG.html", webUrl(main));

		clickMenu(main, R.string.privacy_policy);
		assertEquals("privacy fragment", shown(main).getTag());
		// The menu's privacy row loads a different asset from the settings terms button.
		assertEquals("file:///android_asset/TermsAndConditions_Eng.html", webUrl(main));

		clickMenu(main, R.string.help);
		assertEquals(HelpActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}

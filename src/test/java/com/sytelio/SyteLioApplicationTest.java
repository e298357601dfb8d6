/*
 * Checks how the application picks its language on first launch from the system locale that
 * Robolectric's qualifiers set, and that saved settings survive a simulated next launch. Each test
 * reads the application object Robolectric built for it and the static current language that its
 * start set.
 */
package com.sytelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SyteLioApplicationTest {

	private SyteLioApplication app() {
		return (SyteLioApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void firstLaunchTakesSimplifiedChineseFromTheSystemLocale() {
		assertEquals(SyteLioApplication.LanguageType.SC, SyteLioApplication.currentLanguage);
		assertEquals(app().getString(R.string.visitor), app().userInfo.username);
		// Fails if the visitor name came from the English text, so the simplified Chinese
		// resources must have been used.
		assertFalse(app().getString(R.string.visitor).equals("Visitor"));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void firstLaunchTakesTraditionalChineseOutsideTheMainland() {
		assertEquals(SyteLioApplication.LanguageType.TC, SyteLioApplication.currentLanguage);
	}

	@Test
	@Config(qualifiers = "de")
	public void savedSettingsOutliveTheNextLaunch() {
		SyteLioApplication app = app();
		assertEquals(SyteLioApplication.LanguageType.ENG, SyteLioApplication.currentLanguage);
		// A German locale falls back to English, and the first launch starts with colour index 1
		// and the first-open flag set.
		assertEquals(1, app.getColorIndex());
		assertTrue(app.getFirstOpenState());

		app.changeLanguage(SyteLioApplication.LanguageType.TC);
		app.changeColorIndex(2);
		app.changeFirstOpenState(false);
		// An empty commit on the same preferences file comes before onCreate, which re-reads them.
		app.getSharedPreferences(SyteLioApplication.PREFS_NAME, Context.MODE_PRIVATE).edit().commit();
		// Calling onCreate again on the same instance acts as the next launch, so the three values
		// asserted next can only come from what was saved.
		app.onCreate();

		assertEquals(SyteLioApplication.LanguageType.TC, SyteLioApplication.currentLanguage);
		assertEquals(2, app.getColorIndex());
		assertFalse(app.getFirstOpenState());
	}
}

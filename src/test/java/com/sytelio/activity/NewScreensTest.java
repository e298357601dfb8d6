/*
 * Builds each of LoginActivity, SettingActivity, HelpActivity and PreviewMaterialActivity with
 * Robolectric and checks the fragment or content each opens with. The help tutorial and the
 * preview materials arrive from the server after setup, so those tests poll with idleUntil until
 * the adapter is filled, then check the count.
 */
package com.sytelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.fragment.LoginFragment;
import com.sytelio.fragment.SettingFragment;
import com.sytelio.fragment.SignUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each new activity opens with its content. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest extends ServerTest {

	/**
	 * An explicit intent for the activity, to which each test adds its own extras.
	 */
	private static Intent intent(Class<?> activity) {
		return new Intent(RuntimeEnvironment.getApplication(), activity);
	}

	@Test
	public void loginActivityShowsLoginOrSignUpByType() {
		// The "type" extra chooses the fragment: "login" gives LoginFragment and "signup" gives
		// SignUpFragment, each with its own action bar title.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent(LoginActivity.class).putExtra("type", "login")).setup().get();
		assertTrue(shown(login) instanceof LoginFragment);
		assertEquals("Log In", login.actionBarTitle.getText().toString());

		LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class, intent(LoginActivity.class).putExtra("type", "signup")).setup().get();
		assertTrue(shown(signUp) instanceof SignUpFragment);
		assertEquals("Sign Up", signUp.actionBarTitle.getText().toString());
	}

	@Test
	public void settingActivityShowsTheSettings() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(shown(activity) instanceof SettingFragment);
		assertEquals("Language - English", text(activity, R.id.btn_language));
		// With no choice made, the settings show English and the Medium colour index.
		assertEquals("Background Colour Index - Medium", text(activity, R.id.btn_colorIndex));
	}

	@Test
	public void helpActivityPagesTheServersTutorial() throws Exception {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// The pager has no adapter until the tutorial is loaded, so the test waits for one with a
		// limit of 10000.
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return pager.getAdapter() != null;
			}
		}, 10000));
		// The tutorial has exactly three pages.
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void previewMaterialActivityShowsTheCategorysMaterials() throws Exception {
		login(); // the materials are for members
		// as RecommendMaterialFragment sends the first seeded category
		Intent intent = intent(PreviewMaterialActivity.class).putExtra("categoryId", 1)
				.putExtra("nameEn", "Sea").putExtra("nameCn", "海洋").putExtra("nameTw", "海洋");
		// The extras give the category and its names in each language, and the English name
		// becomes the title.
		PreviewMaterialActivity activity = Robolectric.buildActivity(PreviewMaterialActivity.class, intent).setup().get();
		assertEquals("Sea", text(activity, R.id.txtMovieTitle));
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// The grid starts empty and fills when the category's materials come back.
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return grid.getAdapter().getCount() > 0;
			}
		}, 10000));
		// Category 1 has exactly two materials.
		assertEquals(2, grid.getAdapter().getCount());
	}
}

/*
 * Drives the first launch. MainActivity starts the login screen and the tutorial, and the test
 * runs the tutorial from the intent that was captured. Its pager is filled asynchronously and its
 * pages load an image from the stub server. On the last page, "start" only finishes the tutorial,
 * while "don't show again" clears the application's first-open state. A second MainActivity then
 * starts nothing.
 */
package com.sytelio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The first launch shows the tutorial and the login; "don't show again" ends both. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest extends ServerTest {

	@Test
	public void firstLaunchOpensTutorialAndLoginUntilDontShowAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Map<String, Intent> started = new HashMap<String, Intent>();
		// Drains every queued start into a map keyed by class name, so two starts of one class
		// would collapse and fail the size check.
		for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
			started.put(i.getComponent().getClassName(), i);
		}
		assertEquals(2, started.size());
		assertEquals("login", started.get(LoginActivity.class.getName()).getStringExtra("type"));
		Intent tutorialIntent = started.get(TutorialActivity.class.getName());

		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
		final ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
		// The adapter is set only after later work on the main looper, so the test polls for up to
		// 10 s.
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return pager.getAdapter() != null;
			}
		}, 10000));
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the third of the three pages without animation, and the 100 ms idle lets the
		// pager lay it out.
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View noShow = null;
		// The pager also holds neighbouring pages as children, so the button is picked by
		// visibility, and the last visible one found wins.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btn_start_no_show);
			if (button.getVisibility() == View.VISIBLE) {
				noShow = button;
			}
		}
		// the page shows the server's image
		final ImageView image = (ImageView) ((View) noShow.getParent()).findViewById(R.id.img_help);
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return image.getDrawable() != null;
			}
		}, 10000));
		// both buttons show on the page, apart; "start" only closes the tutorial, "don't show again" also
		// ends it for later launches
		View page = (View) noShow.getParent(), start = page.findViewById(R.id.btn_start_show);
		// The start button must have a real height, sit below the no-show button and end inside
		// the page.
		assertTrue(start.getHeight() > 0 && start.getTop() >= noShow.getBottom() && start.getBottom() <= page.getHeight());
		assertTrue(start.performClick());
		assertTrue(tutorial.isFinishing());
		// "start" alone leaves the first-open state set.
		assertTrue(SyteLioApplication.getInstance().getFirstOpenState());
		assertTrue(noShow.performClick());
		assertFalse(SyteLioApplication.getInstance().getFirstOpenState());

		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the first-open state cleared, the launch opens neither the tutorial nor the login.
		assertNull(Shadows.shadowOf(next).getNextStartedActivity());
	}
}

/*
 * Logs in a newly registered user and opens recommended material from the left menu. It then
 * follows one category through PreviewMaterialActivity to EditMovieActivity, checking that the
 * picked material is downloaded to the cache and recorded on the application. It also checks that
 * the fragment's broadcast receiver leaves with its page, and that a preview under a logged-out
 * token has nothing to start. loggedInApp and previewedVideo are public static so other tests can
 * reuse them.
 */
package com.sytelio.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.activity.EditMovieActivity;
import com.sytelio.activity.MainActivity;
import com.sytelio.activity.PreviewMaterialActivity;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.model.MaterialItem;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Recommended material, from the left menu's "make film" to the editor. */
@RunWith(RobolectricTestRunner.class)
public class RecommendMaterialFragmentTest extends ServerTest {

	/** Registers a new email user on the server, then starts the app and logs in on its login screen. */
	public static ActivityController<MainActivity> loggedInApp(String name) throws Exception {
		// The address is the lowercased name at example.com, so each distinct name yields its own
		// account.
		String email = name.toLowerCase() + "@example.com";
		register(name, email);
		ActivityController<MainActivity> main = startApp();
		LoginFragmentTest.logIn(main, email, "pw");
		// Drops the activities started during login, so a caller's next getNextStartedActivity
		// sees only what it triggered itself.
		shadowOf(main.get()).clearNextStartedActivities();
		return main;
	}

	/** The URL the material preview plays, once the server has answered. */
	public static String previewedVideo(PreviewMaterialActivity activity, final String suffix) throws Exception {
		final VideoView video = (VideoView) activity.findViewById(R.id.videoView);
		// String.valueOf turns a not-yet-set URI into the text null, so the wait keeps polling
		// instead of throwing.
		assertTrue(idleUntil(() -> String.valueOf(shadowOf(video).getVideoURIString()).endsWith(suffix), 10000));
		return shadowOf(video).getVideoURIString();
	}

	@Test
	public void makeFilmListsTheCategoriesAndAPickedMaterialIsDownloadedForTheEditor() throws Exception {
		// The nanoTime suffix gives each run a new name, so registration does not meet an account
		// from an earlier run.
		MainActivity main = loggedInApp("Mia" + System.nanoTime()).get();
		ListView menu = (ListView) main.leftMenuFragment.getView().findViewById(R.id.list);
		menu.performItemClick(null, 3, 0); // logged in, row 3 under the header is "make film"
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_new_video).performClick(); // "recommended material"
		ShadowLooper.idleMainLooper();
		RecommendMaterialFragment fragment = (RecommendMaterialFragment) main.getSupportFragmentManager()
				.findFragmentByTag("RecommendMaterialFragment");
		final GridView categories = ((PullToRefreshGridView) fragment.getView().findViewById(R.id.film_one_cell_gridview))
				.getRefreshableView();
		// Waits for all four categories from the server before clicking by position.
		assertTrue(idleUntil(() -> categories.getAdapter().getCount() == 4, 10000));

		categories.performItemClick(null, 3, 0); // "Coming Soon" has no material
		// A category with no material only shows the toast text 0 and starts no activity.
		assertEquals("0", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		categories.performItemClick(null, 0, 0); // "Sea"
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewMaterialActivity.class.getName(), intent.getComponent().getClassName());
		// The first category, Sea, is sent to the preview as category id 1.
		assertEquals(1, intent.getIntExtra("categoryId", 0));
		ActivityController<PreviewMaterialActivity> controller = Robolectric.buildActivity(PreviewMaterialActivity.class, intent).setup();
		previewedVideo(controller.get(), "/sytelio/upload/material/video/1.mp4");
		controller.get().findViewById(R.id.btnStartEdit).performClick();
		controller.recreate(); // the device turns, here while the material loads
		// After recreate the controller holds a new activity instance, so the preview is looked up
		// again.
		PreviewMaterialActivity preview = controller.get();
		previewedVideo(preview, "/sytelio/upload/material/video/1.mp4"); // the first material is picked and previewed

		GridView materials = (GridView) preview.findViewById(R.id.gridview);
		assertEquals(2, materials.getAdapter().getCount());
		// Ticking the second material moves the tick from the first: the checks below expect
		// exactly one ticked item.
		materials.performItemClick(null, 1, 0);
		String url = previewedVideo(preview, "/sytelio/upload/material/video/2.mp4");
		assertFalse(((MaterialItem) materials.getAdapter().getItem(0)).isTick());
		assertTrue(((MaterialItem) materials.getAdapter().getItem(1)).isTick());

		preview.findViewById(R.id.btnStartEdit).performClick();
		// Only peeks, because the download finishes asynchronously and the next line must still be
		// able to take the intent.
		assertTrue(idleUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 10000));
		assertEquals(EditMovieActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		SyteLioApplication app = SyteLioApplication.getInstance();
		// The material is saved under are_film in the cache, named after the server's file, and
		// its bytes must match what the server serves at the previewed URL.
		File material = new File(preview.getCacheDir(), "are_film/2.mp4");
		assertEquals(material.getPath(), app.material_src_path);
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(material.toPath()));
		// The category name is recorded on the application along with the file path, for the
		// editor.
		assertEquals("Sea", app.material_src_name);

		Intent search = new Intent("ShowSearchBar");
		// The fragment registers a receiver for the ShowSearchBar action while it is shown.
		assertTrue(shadowOf(main.getApplication()).hasReceiverForIntent(search));
		menu.performItemClick(null, 4, 0); // best films: the page goes, and its receiver with it
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(search));

		api("logout", "token", app.accountToken); // the account was logged out elsewhere: no material comes
		// Reuses the Sea intent, now under a token the server has logged out, and waits for the
		// one-button dialog.
		PreviewMaterialActivity expired = Robolectric.buildActivity(PreviewMaterialActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OneButtonDialog, 10000));
		expired.findViewById(R.id.btnStartEdit).performClick(); // nothing to start
		assertNull(shadowOf(expired).getNextStartedActivity());
	}
}

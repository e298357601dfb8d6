/*
 * Drives the My Works screen under Robolectric, with a server supplied by ServerTest. It seeds
 * films in the application's database, then opens the fragment from the left menu. One test reuses
 * the same grid, search box and database for search, delete, preview, play, the make-film picker,
 * renaming and paged search. The steps depend on their order: later checks assume the city film
 * was deleted and the beach film renamed.
 */
package com.sytelio.fragment;

import static com.sytelio.Media.ffmpeg;
import static com.sytelio.Media.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.activity.MainActivity;
import com.sytelio.activity.PreviewMyWorkActivity;
import com.sytelio.activity.UpdateMovieInfoActivity;
import com.sytelio.datebase.DBUtils;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.model.UserInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * My Works: MainActivity's left menu opens MyWorkFragment, which lists the saved films, searches,
 * deletes, opens PreviewMyWorkActivity (play, make film) and UpdateMovieInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorkFragmentTest extends ServerTest {

	/**
	 * Application singleton, shared with every activity the test builds, so state set on it here
	 * is what the screens read.
	 */
	private SyteLioApplication app;
	/**
	 * The application's own database helper; rows inserted through it are what the fragment lists.
	 */
	private DBUtils db;

	@Before
	public void setUp() {
		// Sets the logged-in flag and user on the singleton before any activity starts; the
		// left-menu positions used below assume this logged-in state.
		app = SyteLioApplication.getInstance();
		app.logined = true;
		app.userInfo = new UserInfo("myworks", "myworks@example.com");
		db = app.getDbUtils();
	}

	/** A saved film: a 1-second clip made with ffmpeg and its thumbnail, both in the cache dir. */
	private MyWorkItem addWork(String name, String file) throws Exception {
		// Both the clip and its thumbnail sit in the cache dir, so deleting a film can be checked
		// by looking for the files there.
		File video = new File(app.getCacheDir(), file + ".mp4");
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=30:duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", video.getPath());
		// The thumbnail is a single byte, not a real image; the test only needs the file to exist
		// and later disappear.
		Files.write(new File(app.getCacheDir(), file + ".png").toPath(), new byte[] {1});
		db.insertMyWork(name, name + " desc", video.getPath(), file + ".png");
		// Takes the last row of the first page of up to 100 as the film just inserted.
		MyWorkItem last = null;
		for (MyWorkItem item : db.getMyWorkList(1, 100))
			last = item;
		return last;
	}

	/**
	 * Waits up to 10 seconds, through ServerTest's idleUntil, until the grid's adapter holds
	 * exactly count items; callers assert the result is true.
	 */
	private static boolean idleUntilCount(final GridView grid, final int count) throws Exception {
		return idleUntil(new Condition() {
			public boolean holds() {
				return grid.getAdapter().getCount() == count;
			}
		}, 10000);
	}

	private static String name(GridView grid, int position) {
		return ((MyWorkItem) grid.getAdapter().getItem(position)).getName();
	}

	@Test
	public void myWorksAreListedSearchedDeletedPreviewedAndRenamed() throws Exception {
		final MyWorkItem beach = addWork("Beach day", "beach");
		MyWorkItem city = addWork("City night", "city");
		// A row whose video file was never created; the grid later shows 2 items, not 3, so such a
		// row is left out.
		db.insertMyWork("Lost", "", new File(app.getCacheDir(), "lost.mp4").getPath(), "lost.png");

		MainActivity main = startMain().get();
		ListView menu = (ListView) main.leftMenuFragment.getView().findViewById(R.id.list);
		// Header at 0, then the items from "user": My Works is item 5.
		menu.performItemClick(null, 6, 0);
		// Runs the work posted by the menu click, so the fragment can be found by its tag on the
		// next line.
		ShadowLooper.idleMainLooper();
		final MyWorkFragment fragment = (MyWorkFragment) main.getSupportFragmentManager().findFragmentByTag("MyWorkFragment");
		View view = fragment.getView();
		// The pull-to-refresh view wraps the real GridView; the adapter and item clicks belong to
		// the inner view.
		final GridView grid = ((PullToRefreshGridView) view.findViewById(R.id.film_one_cell_gridview)).getRefreshableView();
		assertTrue(idleUntilCount(grid, 2));
		assertEquals("Beach day", name(grid, 0));
		// Builds the cell at position 1 through the adapter to check the name bound into its
		// layout.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("City night", ((TextView) cell.findViewById(R.id.tv_film_name)).getText().toString());

		// Search: the action bar's search button shows the search box; Enter searches by name.
		main.findViewById(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.searchView).getVisibility());
		EditText search = (EditText) view.findViewById(R.id.et_search);
		search.setText("City");
		// A single ACTION_UP Enter event is enough to start the search; no ACTION_DOWN is sent.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(idleUntilCount(grid, 1));
		assertEquals("City night", name(grid, 0));

		// Delete: edit mode, tick the film, delete: row, video and thumbnail go.
		view.findViewById(R.id.btn_edit).performClick();
		grid.performItemClick(null, 0, 0);
		view.findViewById(R.id.btn_delete).performClick();
		// After the delete the grid holds Beach day, which the City search had hidden, so the list
		// is reloaded without that filter.
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return grid.getAdapter().getCount() == 1 && "Beach day".equals(name(grid, 0));
			}
		}, 10000));
		assertNull(db.getMyWork(city.getId()));
		assertFalse(city.getVideoFile().exists());
		assertFalse(new File(app.getCacheDir(), "city.png").exists());
		assertTrue(beach.getVideoFile().exists());
		// A film no longer recorded: its preview has nothing to edit.
		PreviewMyWorkActivity gone = Robolectric.buildActivity(PreviewMyWorkActivity.class,
				new Intent(app, PreviewMyWorkActivity.class).putExtra("filmId", city.getId())).setup().get();
		gone.findViewById(R.id.btn_edit).performClick();
		assertNull(Shadows.shadowOf(gone).getNextStartedActivity());
		// Leaves edit mode, so the tap below opens the film instead of ticking it.
		view.findViewById(R.id.btn_cancel).performClick();

		// Preview: a tap opens PreviewMyWorkActivity on the film.
		grid.performItemClick(null, 0, 0);
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewMyWorkActivity.class.getName(), intent.getComponent().getClassName());
		final PreviewMyWorkActivity preview = Robolectric.buildActivity(PreviewMyWorkActivity.class, intent).setup().get();
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return "Beach day".equals(((TextView) preview.findViewById(R.id.tv_filmName)).getText().toString());
			}
		}, 10000));
		VideoView videoView = (VideoView) preview.findViewById(R.id.videoView);
		// The preview gives the VideoView the film's plain file path as its URI.
		assertEquals(beach.getVideoPath(), Shadows.shadowOf(videoView).getVideoURIString());

		// Play: the host prepares the clip (1 s), then play runs it and the button comes back.
		plays(beach.getVideoPath(), 1000);
		// A real MediaPlayer is prepared on the clip and passed to the activity's own prepared
		// listener; the shadow VideoView supplies only the 1000 ms duration.
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(beach.getVideoPath());
		player.prepare();
		Shadows.shadowOf(videoView).setDuration(1000);
		Shadows.shadowOf(videoView).getOnPreparedListener().onPrepared(player);
		final ImageButton play = (ImageButton) preview.findViewById(R.id.btnPlay);
		play.performClick();
		// While playing, the button shows the stop drawable; the wait below expects the play
		// drawable back once the 1-second clip ends.
		assertEquals(R.drawable.stop, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(player.isPlaying());
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return Shadows.shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play;
			}
		}, 10000));

		// Make film: the material picker; recommended material goes back to MainActivity.
		preview.findViewById(R.id.img_make_film).performClick();
		// The cast fails if any other dialog was the latest one shown.
		PickMaterialDialog picker = (PickMaterialDialog) ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.btn_record_new_video).performClick();
		intent = Shadows.shadowOf(preview).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The extra names the fragment tag that MainActivity should show.
		assertEquals("RecommendMaterialFragment", intent.getStringExtra("showRecommend"));

		// Update: new name and description are saved, and the list follows.
		preview.findViewById(R.id.btn_edit).performClick();
		intent = Shadows.shadowOf(preview).getNextStartedActivity();
		// The edit intent captured from the preview is used to build the update screen, which
		// starts filled with the current name.
		UpdateMovieInfoActivity update = Robolectric.buildActivity(UpdateMovieInfoActivity.class, intent).setup().get();
		assertEquals("Beach day", ((EditText) update.findViewById(R.id.txt_name)).getText().toString());
		((EditText) update.findViewById(R.id.txt_name)).setText("Beach evening");
		((EditText) update.findViewById(R.id.txt_desc)).setText("Sunset");
		update.findViewById(R.id.btn_finish).performClick();
		assertTrue(update.isFinishing());
		assertEquals("Sunset", db.getMyWork(beach.getId()).getDescription());
		// The grid shows the new name at position 0 with no new search, so the list reloads after
		// the update.
		assertTrue(idleUntil(new Condition() {
			public boolean holds() {
				return "Beach evening".equals(name(grid, 0));
			}
		}, 10000));
		assertEquals("Sunset", ((MyWorkItem) grid.getAdapter().getItem(0)).getDescription());

		// A search with two matches in a full first page: pulling up loads the next page's match.
		for (String more : new String[] {"Sea 1", "Beach noon", "Sea 2", "Sea 3", "Beach night"})
			db.insertMyWork(more, "", beach.getVideoPath(), "beach.png");
		search.setText("Beach");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The first search shows only two of the three matches; Beach night comes only with the
		// next page.
		assertTrue(idleUntilCount(grid, 2));
		// Calls the fragment's pull-up handler directly instead of simulating a drag on the view.
		fragment.onPullUpToRefresh((PullToRefreshGridView) view.findViewById(R.id.film_one_cell_gridview));
		assertTrue(idleUntilCount(grid, 3));
		assertEquals("Beach night", name(grid, 2));
	}
}

package com.sytelio.activity;

import static com.sytelio.Media.facts;
import static com.sytelio.Media.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * MovieMakingActivity runs the ffmpeg/sox pipeline on the cut clips in the cache dir and, when the
 * user has left it, says so in a notification. Bitmaps are real (native graphics), as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieMakingActivityTest extends ServerTest {

	/** A 1-second 160x160 30 fps clip with a tone at mp4, its sound as 44.1 kHz stereo WAV at wav. */
	private static void clip(String mp4, String wav) throws Exception {
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x160:rate=30:duration=1",
				"-f", "lavfi", "-i", "sine=duration=1", "-map", "0:v", "-map", "1:a", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", mp4,
				"-map", "1:a", "-c:a", "pcm_s16le", "-ar", "44100", "-ac", "2", wav);
		facts(mp4, 160, 160, 1000, "0");
	}

	@Test
	public void finishedMovieIsNotifiedWhenNoScreenIsVisible() throws Exception {
		SyteLioApplication app = SyteLioApplication.getInstance();
		app.initMovieMaking();
		app.timeRange = 1;
		clip(app.movie_dest_path, app.movie_audio_dest_path);
		clip(app.material_dest_path, app.material_audio_dest_path);

		ActivityController<MovieMakingActivity> controller = Robolectric.buildActivity(MovieMakingActivity.class).setup();
		final MovieMakingActivity activity = controller.get();
		// The user leaves the screen while the movie is made.
		controller.pause();
		assertTrue(idleUntil(activity::isFinishing, 300000));
		assertTrue(new File(app.final_dest_path).length() > 0);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = Shadows.shadowOf(manager);
		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(0);
		assertEquals(app.getString(R.string.complete_produce_movie), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(RecordMovieFgActivity.class.getName(),
				Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// While a screen is visible there is no notification.
		manager.cancelAll();
		SyteLioApplication.activityResumed();
		activity.popFinishNoti();
		assertEquals(0, notifications.size());
	}
}

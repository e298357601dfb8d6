package com.sytelio.activity;

import static com.sytelio.Media.duration;
import static com.sytelio.Media.facts;
import static com.sytelio.Media.ffmpeg;
import static com.sytelio.Media.frame;
import static com.sytelio.Media.streams;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.SelectMixMethodDialog;
import com.sytelio.dialog.ShareDialog;
import com.sytelio.fragment.ConfirmAllFragment;
import com.sytelio.fragment.CutMaterialFragment;
import com.sytelio.fragment.CutMovieFragment;
import com.sytelio.fragment.EditMovieInfoFragment;
import com.sytelio.fragment.RecommendMaterialFragmentTest;
import com.sytelio.fragment.RecordMovieFragment;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.Constant;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The recommended-material editor, from "start edit" to the uploaded film. NATIVE graphics: the
 * app decodes, keys and writes real PNG frames (this needs --add-opens java.base/java.io=ALL-UNNAMED on Java 17).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMovieActivityTest extends ServerTest {

	/** Logs a new user in, starts editing the first "Sea" material (testsrc: black in its top-left corner) and waits for its clip strip. */
	private static EditMovieActivity openEditor(String user) throws Exception {
		RecommendMaterialFragmentTest.loggedInApp(user);
		SyteLioApplication app = SyteLioApplication.getInstance();
		Intent intent = new Intent(app, PreviewMaterialActivity.class).putExtra("categoryId", 1)
				.putExtra("nameEn", "Sea").putExtra("nameCn", "海洋").putExtra("nameTw", "海洋");
		final PreviewMaterialActivity preview = Robolectric.buildActivity(PreviewMaterialActivity.class, intent).setup().get();
		RecommendMaterialFragmentTest.previewedVideo(preview, "/1.mp4");
		preview.findViewById(R.id.btnStartEdit).performClick();
		assertTrue(idleUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 10000));
		Intent editor = shadowOf(preview).getNextStartedActivity();
		shadowOf(preview).clearNextStartedActivities();
		facts(app.material_src_path, 320, 320, 6000);
		facts(app.material_dest_path, 320, 320, 5000);
		EditMovieActivity edit = Robolectric.buildActivity(EditMovieActivity.class, editor).setup().get();
		assertTrue(shown(edit) instanceof CutMaterialFragment);
		assertTrue(idleUntil(() -> app.prepared_material, 60000));
		return edit;
	}

	/** Next on the material cut: the cut material's sound is taken and the mix method asked for. */
	private static Dialog mixMethod(EditMovieActivity edit) throws Exception {
		edit.findViewById(R.id.btnNext).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectMixMethodDialog, 60000));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aCutMaterialOverAPickedVideoIsMadeIntoAFilmAndUploadedAsPublic() throws Exception {
		String user = "Noa" + System.nanoTime();
		final EditMovieActivity edit = openEditor(user);
		final SyteLioApplication app = SyteLioApplication.getInstance();
		// the user's video on the device: 6 s of red with a tone
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DISPLAY_NAME, "red.mp4");
		Uri picked = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		Cursor cursor = app.getContentResolver().query(picked, new String[] {MediaStore.Video.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		String movie = cursor.getString(0);
		cursor.close();
		new File(movie).getParentFile().mkdirs();
		ffmpeg("-f", "lavfi", "-i", "color=c=red:s=160x160:r=30:d=6", "-f", "lavfi", "-i", "sine=frequency=880:d=6",
				"-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", movie);
		facts(movie, 160, 160, 6000);
		facts(app.movie_dest_path, 160, 160, 5000);
		facts(app.final_dest_path, 320, 320, 5000);

		final ViewGroup strip = (ViewGroup) edit.findViewById(R.id.gridLayout);
		assertEquals(6, strip.getChildCount()); // a cell a second

		edit.findViewById(R.id.txtTime2).performClick(); // 10 s: longer than the material
		assertEquals(edit.getString(R.string.error_movie_length), ShadowToast.getTextOfLatestToast());
		View handle = edit.findViewById(R.id.imgDrag);
		touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
		touch(handle, MotionEvent.ACTION_MOVE, 2000, 0);
		touch(handle, MotionEvent.ACTION_UP, 2000, 0);
		// dragged past the end: the 5 s window is held at seconds 1 to 5
		assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.overlay).getVisibility());
		assertEquals(View.INVISIBLE, strip.getChildAt(5).findViewById(R.id.overlay).getVisibility());

		mixMethod(edit).findViewById(R.id.btn_select_video_from_local_device).performClick();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// a video gone from the phone changes nothing; the user picks again
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999)));
		assertTrue(shown(edit) instanceof CutMaterialFragment);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertTrue(idleUntil(() -> app.prepared_movie, 60000));
		assertTrue(shown(edit) instanceof CutMovieFragment);
		edit.findViewById(R.id.btnMute).performClick(); // the movie's sound off and on before it is ready
		edit.findViewById(R.id.btnMute).performClick();
		edit.findViewById(R.id.btnNext).performClick();
		assertTrue(idleUntil(() -> shown(edit) instanceof ConfirmAllFragment, 60000));
		edit.findViewById(R.id.btnPlay).performClick(); // before the players are prepared

		edit.findViewById(R.id.btnStartMake).performClick();
		assertTrue(idleUntil(() -> shadowOf(edit).peekNextStartedActivityForResult() != null, 5000));
		IntentForResult make = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Constant.RESULT_MAKE_VIDEO, make.requestCode);
		final MovieMakingActivity making = Robolectric.buildActivity(MovieMakingActivity.class, make.intent).setup().get();
		assertTrue(idleUntil(making::isFinishing, 240000));
		assertEquals(Activity.RESULT_OK, shadowOf(making).getResultCode());

		// the material keyed by its corner's black shows the red video there, its yellow bar stays
		Bitmap frame = BitmapFactory.decodeFile(app.final_thumbnail_path + "/image-001.png");
		assertTrue(Color.red(frame.getPixel(2, 2)) > 200 && Color.green(frame.getPixel(2, 2)) < 60);
		assertTrue(Color.red(frame.getPixel(170, 100)) > 200 && Color.green(frame.getPixel(170, 100)) > 200);
		assertTrue(new File(app.final_audio_dest_path).length() > 0); // the two sounds mixed
		assertEquals("video,320,320\naudio", streams(app.final_dest_path));
		assertEquals(5.0, duration(app.final_dest_path), 0.2);
		// the watermark sits in the bottom-right corner of the film, not of the clip before it
		Bitmap film = frame(app.final_dest_path, new File(app.getCacheDir(), "film.png").getPath());
		Bitmap clip = frame(app.final_tmp_dest_path, new File(app.getCacheDir(), "clip.png").getPath());
		boolean marked = false;
		for (int x = 250; x < 305; x++) {
			marked |= Math.abs(Color.green(film.getPixel(x, 298)) - Color.green(clip.getPixel(x, 298))) > 40;
		}
		assertTrue(marked);

		shadowOf(edit).receiveResult(make.intent, Activity.RESULT_OK, null);
		assertTrue(idleUntil(() -> shown(edit) instanceof EditMovieInfoFragment, 5000));
		// one step each: cut material, cut movie, confirm, movie info
		assertEquals(4, edit.getSupportFragmentManager().getBackStackEntryCount());
		edit.findViewById(R.id.cb_publicVideo).performClick();
		String name = ((EditText) edit.findViewById(R.id.txt_name)).getText().toString();
		edit.findViewById(R.id.btn_finish).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 30000));

		JSONArray best = api("GetBestFilmList", "keyword", user).getJSONArray("films");
		assertEquals(1, best.length());
		assertEquals(name, best.getJSONObject(0).getString("name"));
		URL video = new URL(NetworkSetting.PATH_DOMAIN + "upload/film/video/" + best.getJSONObject(0).getInt("film_id") + ".mp4");
		assertArrayEquals(Files.readAllBytes(new File(app.final_dest_path).toPath()), video.openStream().readAllBytes());

		// a blank name the server refuses: the failure is shown
		ShadowDialog.getLatestDialog().dismiss();
		EditText nameBox = (EditText) edit.findViewById(R.id.txt_name);
		nameBox.setText(" ");
		edit.findViewById(R.id.btn_finish).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OneButtonDialog, 10000));
		assertEquals(edit.getString(R.string.warning_upload_failed),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		// Finish, then back while the film is sent: it is uploaded, and its answer finds the step gone
		nameBox.setText(name);
		edit.findViewById(R.id.btn_finish).performClick();
		edit.onBackPressed();
		assertTrue(idleUntil(() -> LoadingView.progDailog == null, 30000));
		assertTrue(shown(edit) instanceof ConfirmAllFragment);
		assertEquals(2, api("GetBestFilmList", "keyword", user).getJSONArray("films").length());
	}

	@Test
	public void aTakeRecordedOverTheMaterialIsTurnedUprightAndCutToItsLength() throws Exception {
		final EditMovieActivity edit = openEditor("Ola" + System.nanoTime());
		SyteLioApplication app = SyteLioApplication.getInstance();
		edit.findViewById(R.id.btnMute).performClick(); // the material muted before its video is ready
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		mixMethod(edit).findViewById(R.id.btn_record_new_video).performClick();
		assertTrue(idleUntil(() -> shown(edit) instanceof RecordMovieFragment, 5000));
		edit.findViewById(R.id.btnNext).performClick(); // nothing taken yet
		ShadowLooper.idleMainLooper();
		assertEquals(edit.getString(R.string.error_no_movie), ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.btnMute).performClick(); // the movie muted before the material is ready
		VideoView material = (VideoView) edit.findViewById(R.id.childVideoView);
		shadowOf(material).getOnPreparedListener().onPrepared(new MediaPlayer()); // the host has the material ready
		final Button take = (Button) edit.findViewById(R.id.btnTakeFilm);
		take.performClick(); // 5 s countdown, then a take as long as the material's cut
		assertTrue(idleUntil(() -> take.getText().toString().equals(edit.getString(R.string.take_film_again)), 30000));
		material.stopPlayback(); // the material has played to its end
		// the take as MediaRecorder wrote it: 6 s of 192x108, to be shown turned by 90 degrees
		ffmpeg("-f", "lavfi", "-i", "testsrc2=s=192x108:r=30:d=6", "-f", "lavfi", "-i", "sine=d=6",
				"-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", app.movie_src_path);
		facts(app.movie_src_path, 192, 108, 6000, "90");
		facts(app.movie_dest_path, 108, 192, 5000);

		edit.findViewById(R.id.btnNext).performClick();
		assertTrue(idleUntil(() -> shown(edit) instanceof ConfirmAllFragment, 60000));
		assertEquals("video,108,192\naudio", streams(app.movie_dest_path));
		assertEquals(5.0, duration(app.movie_dest_path), 0.2);

		// made again from its saved state, it keeps its steps
		Bundle state = new Bundle();
		getInstrumentation().callActivityOnSaveInstanceState(edit, state);
		EditMovieActivity again = Robolectric.buildActivity(EditMovieActivity.class, edit.getIntent()).setup(state).get();
		assertEquals(3, again.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(shown(again) instanceof ConfirmAllFragment);
	}
}

package com.sytelio.activity;

import static com.sytelio.Media.duration;
import static com.sytelio.Media.facts;
import static com.sytelio.Media.ffmpeg;
import static com.sytelio.Media.frame;
import static com.sytelio.Media.plays;
import static com.sytelio.Media.run;
import static com.sytelio.Media.streams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bumptech.glide.request.Request;
import com.sytelio.R;
import com.sytelio.ServerTest;
import com.sytelio.SyteLioApplication;
import com.sytelio.customview.CameraPreview;
import com.sytelio.customview.LoadingView;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.dialog.SelectMixMethodDialog;
import com.sytelio.dialog.ShareDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Making a movie: from the phone's videos and from recordings, through cutting, the mix
 * with ffmpeg and sox, to the saved and shared work. The host's part: the facts the device reports
 * for the clips made here, its MediaStore, its camera and the recorder's file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MakeMovieTest extends ServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyteLioApplication app;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The device's MediaStore videos: the rows the test inserts. */
    public static class DeviceVideos extends ContentProvider {
        SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE v (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("v", projection, selection, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("v", null, values));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = (SyteLioApplication) RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** A take's progress task plays on in the background for its clip's length: the next test waits until the app's background tasks are done. */
    @After
    public void backgroundTasksDone() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        assertTrue(idleUntil(done::get, 60000));
    }

    /** A 160x160 clip of the lavfi video (s seconds long) with a tone (none for hz 0); the device's facts for it are registered. */
    private static String clip(String path, String video, int s, int hz, String rotation) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", video));
        if (hz > 0)
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + s, "-c:a", "aac"));
        args.addAll(Arrays.asList("-metadata:s:v", "rotate=" + rotation, "-c:v", "libx264", "-pix_fmt", "yuv420p", path));
        ffmpeg(args.toArray(new String[0]));
        facts(path, 160, 160, s * 1000, rotation);
        plays(path, s * 1000);
        return path;
    }

    /** The phone's MediaStore videos, the last the newest. */
    private void deviceVideos(String... paths) {
        Robolectric.setupContentProvider(DeviceVideos.class, "media");
        for (int i = 0; i < paths.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, paths[i]);
            values.put(MediaStore.Video.Media.DATE_ADDED, i + 1);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** The loudest level (dB) of the file's sound near hz. */
    private static double tone(String path, int hz) throws Exception {
        String out = run("ffmpeg", "-i", path, "-af", "bandpass=f=" + hz + ":t=q:w=20,volumedetect", "-f", "null", "-");
        Matcher level = Pattern.compile("max_volume: (\\S+) dB").matcher(out);
        assertTrue(out, level.find());
        return Double.parseDouble(level.group(1));
    }

    /** Robolectric prepares no VideoView: the host hands it its player. */
    private static void prepared(View videoView) {
        shadowOf((VideoView) videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    /** Waits for the app to start cls, then starts it from that intent. */
    private <T extends Activity> T next(Class<T> cls, long timeoutMs) throws Exception {
        final Intent[] found = new Intent[1];
        assertTrue(cls.getSimpleName() + " not started", idleUntil(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null)
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                    found[0] = intent;
            return found[0] != null;
        }, timeoutMs));
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    private static void clickNext(SherlockFragmentActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.btnNext).performClick();
    }

    /** A signed-in user picks "make film" in the left menu. */
    private void makeMovieFromMenu() {
        app.getSharedPreferences(SyteLioApplication.PREFS_NAME, 0).edit().putBoolean("logined", true)
                .putString("username", "maker7").putString("email", "maker7@sytelio.test").commit();
        app.load();
        startMain().get().leftMenuClick(MainActivity.LeftMenuFunction.page_make_movie);
    }

    /** Waits for the one-per-second strip of a cut screen; returns its cells. */
    private static ViewGroup strip(Activity cut) throws Exception {
        ViewGroup strip = cut.findViewById(R.id.gridLayout);
        assertTrue("no strip", idleUntil(() -> strip.getChildCount() > 0, 90000));
        assertEquals(6, strip.getChildCount());
        return strip;
    }

    private static int overlay(ViewGroup strip, int second) {
        return strip.getChildAt(second).findViewById(R.id.overlay).getVisibility();
    }

    /** Robolectric draws no texture views: the host hands the view its surface, so it opens its player. */
    private static void surface(View view) {
        ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 160, 160);
    }

    private void grant(Activity activity, int requestCode, String permission) {
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void movieFromThePhonesVideosIsMadeSavedAndShared() throws Exception {
        String green = clip(tmp.getRoot() + "/green.mp4",
                "color=c=0x00ff00:s=160x160:r=30:d=6[g];testsrc=s=80x80:r=30:d=6[t];[g][t]overlay=40:40[out0]", 6, 440, "0");
        String red = clip(tmp.getRoot() + "/red.mp4", "color=c=red:s=160x160:r=30:d=6", 6, 880, "0");
        deviceVideos(green, red);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        makeMovieFromMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_video_from_local_device).performClick();

        // The phone's videos, newest first (once each, also on coming back), with durations; the tapped one is previewed.
        PreviewNativeActivity phone = next(PreviewNativeActivity.class, 5000);
        getInstrumentation().callActivityOnStop(phone);
        getInstrumentation().callActivityOnStart(phone);
        GridView grid = (GridView) phone.findViewById(R.id.choose_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("0:06", ((TextView) row.findViewById(R.id.txt_video_duration)).getText().toString());
        assertTrue(row.findViewById(R.id.img_video_logo).getTag() instanceof Request);
        grid.performItemClick(row, 1, 1);
        assertEquals(green, app.material_src_path);
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertTrue(idleUntil(() -> preview.getState() == ShadowMediaPlayer.State.STARTED, 5000));
        assertEquals(DataSource.toDataSource(green), preview.getDataSource());
        clickNext(phone);

        // Converted; a 10 s length is refused for a 6 s clip; 5 s dragged to the end starts at 1 s; its sound is muted.
        CutFgMovieActivity cutFg = next(CutFgMovieActivity.class, 5000);
        ViewGroup strip = strip(cutFg);
        cutFg.findViewById(R.id.txtTime2).performClick();
        assertEquals(cutFg.getString(R.string.error_movie_length), ShadowToast.getTextOfLatestToast());
        cutFg.findViewById(R.id.txtTime1).performClick();
        View handle = cutFg.findViewById(R.id.imgDrag);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 10);
        touch(handle, MotionEvent.ACTION_MOVE, 3000, 10);
        touch(handle, MotionEvent.ACTION_UP, 3000, 10);
        assertEquals(View.VISIBLE, overlay(strip, 0));
        assertEquals(View.INVISIBLE, overlay(strip, 1));
        assertEquals(View.INVISIBLE, overlay(strip, 5));
        prepared(cutFg.findViewById(R.id.videoView));
        cutFg.findViewById(R.id.btnMute).performClick();
        clickNext(cutFg);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectMixMethodDialog, 90000));
        assertTrue(streams(app.material_dest_path).contains("audio"));
        assertTrue(new File(app.material_audio_dest_path).exists());

        // The second clip from the phone, then tapped: the first clip stays muted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_video_from_local_device).performClick();
        PreviewNativeActivity phone2 = next(PreviewNativeActivity.class, 5000);
        assertEquals(red, app.movie_src_path);
        GridView grid2 = (GridView) phone2.findViewById(R.id.choose_gridview);
        grid2.performItemClick(grid2.getAdapter().getView(0, null, grid2), 0, 0);
        clickNext(phone2);
        CutBgMovieActivity cutBg = next(CutBgMovieActivity.class, 5000);
        strip(cutBg);
        clickNext(cutBg);

        // Both cuts are shown; the movie is made and handed back.
        ConfirmAllActivity confirm = next(ConfirmAllActivity.class, 90000);
        assertEquals(app.movie_dest_path, shadowOf((VideoView) confirm.findViewById(R.id.videoView)).getVideoURIString());
        plays(app.material_dest_path, 5000);
        surface(confirm.findViewById(R.id.childVideoView));
        assertEquals(DataSource.toDataSource(app.material_dest_path), players.get(players.size() - 1).getDataSource());
        confirm.findViewById(R.id.btnStartMake).performClick();
        MovieMakingActivity making = next(MovieMakingActivity.class, 5000);
        assertTrue("movie not made", idleUntil(making::isFinishing, 120000));
        assertEquals(Activity.RESULT_OK, shadowOf(making).getResultCode());

        // The green is keyed out over the red clip, only the second clip's sound is kept, the watermark is burnt in.
        Bitmap made = BitmapFactory.decodeFile(app.final_thumbnail_path + "/image-001.png");
        Bitmap keyed = BitmapFactory.decodeFile(app.movie_thumbnail_path + "/image-001.png");
        assertTrue(Color.red(made.getPixel(5, 5)) > 200 && Color.green(made.getPixel(5, 5)) < 60);
        assertEquals(255, Color.alpha(keyed.getPixel(160, 160)));
        assertEquals(keyed.getPixel(160, 160), made.getPixel(160, 160));
        assertTrue(new File(app.final_audio_dest_path).exists());
        String movie = streams(app.final_dest_path);
        assertTrue(movie, movie.contains("video,320,320") && movie.contains("audio"));
        assertTrue(tone(app.final_dest_path, 880) > tone(app.final_dest_path, 440) + 15);
        assertEquals(5.0, duration(app.final_dest_path), 0.3);
        int before = Color.green(frame(app.final_tmp_dest_path, tmp.newFile().getPath() + ".png").getPixel(278, 298));
        assertTrue(Color.green(frame(app.final_dest_path, tmp.newFile().getPath() + ".png").getPixel(278, 298)) > before + 50);
        shadowOf(confirm).receiveResult(making.getIntent(), Activity.RESULT_OK, null);

        // An empty name is refused; then the movie goes to the gallery folder and My Works, and is offered for sharing.
        EditMovieInfoActivity info = next(EditMovieInfoActivity.class, 5000);
        EditText name = (EditText) info.findViewById(R.id.txt_name);
        name.setText("");
        info.findViewById(R.id.btn_finish).performClick();
        assertEquals(info.getString(R.string.warning_please_enter) + info.getString(R.string.movie_name),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        name.setText("Two clips movie");
        // The made frames gone from the cache: Finish saves no work and offers no sharing.
        File frames = new File(app.final_thumbnail_path), aside = new File(tmp.getRoot(), "frames");
        assertTrue(frames.renameTo(aside));
        info.findViewById(R.id.btn_finish).performClick();
        assertTrue(idleUntil(() -> LoadingView.progDailog == null, 30000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(aside.renameTo(frames));
        info.findViewById(R.id.btn_finish).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 30000));
        MyWorkItem work = null;
        for (MyWorkItem item : app.getDbUtils().getMyWorkList(1, 1000))
            if (item.getName().equals("Two clips movie"))
                work = item;
        File gallery = new File(Environment.getExternalStorageDirectory(), "SyteLio");
        assertEquals(gallery, work.getVideoFile().getParentFile());
        assertEquals(new File(app.final_dest_path).length(), work.getVideoFile().length());
    }

    @Test
    public void recordedClipsGoToTheirCutScreens() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        makeMovieFromMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_material).performClick();

        // The camera, then the microphone is asked for; Next without a take is refused.
        RecordMovieFgActivity recordFg = next(RecordMovieFgActivity.class, 5000);
        grant(recordFg, 3, Manifest.permission.CAMERA);
        grant(recordFg, 4, Manifest.permission.RECORD_AUDIO);
        clickNext(recordFg);
        assertEquals(recordFg.getString(R.string.error_no_movie), ShadowToast.getTextOfLatestToast());

        // A tap during the countdown calls the take off.
        recordFg.findViewById(R.id.btnTakeFilm).performClick();
        recordFg.findViewById(R.id.btnTakeFilm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(recordFg.getString(R.string.take_film_again), text(recordFg, R.id.btnTakeFilm));

        // A selfie after the 5 s countdown, its sound muted, stopped by hand; the recorder's file goes to the cut screen.
        recordFg.findViewById(R.id.btnChangeCamera).performClick();
        recordFg.findViewById(R.id.btnMute).performClick();
        assertTrue(app.have_movie_sound && !app.have_material_sound);
        recordFg.findViewById(R.id.btnTakeFilm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        recordFg.findViewById(R.id.btnTakeFilm).performClick();
        String take = ((CameraPreview) recordFg.findViewById(R.id.preview)).getRecodedFilePath();
        clip(take, "testsrc=s=160x160:r=30:d=6", 6, 440, "90");
        clickNext(recordFg);
        assertEquals(take, app.material_src_path);
        CutFgMovieActivity cutFg = next(CutFgMovieActivity.class, 5000);
        strip(cutFg);
        assertFalse("recorded take kept", new File(take).exists());
        prepared(cutFg.findViewById(R.id.videoView));
        assertFalse(app.have_material_sound);
        assertEquals(cutFg.getString(R.string.close_sound), text(cutFg, R.id.txt_sound));
        clickNext(cutFg);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectMixMethodDialog, 90000));

        // A phone video as the second clip after the selfie is not mirrored: red stays left of blue.
        deviceVideos(clip(tmp.getRoot() + "/redblue.mp4", "color=red:s=80x160:d=6[r];color=blue:s=80x160:d=6[b];[r][b]hstack", 6, 880, "0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_video_from_local_device).performClick();
        clickNext(next(PreviewNativeActivity.class, 5000));
        CutBgMovieActivity phoneCut = next(CutBgMovieActivity.class, 5000);
        strip(phoneCut);
        Bitmap cut = frame(phoneCut.moviePath, tmp.newFile().getPath() + ".png");
        assertTrue(Color.red(cut.getPixel(10, 80)) > 200 && Color.blue(cut.getPixel(150, 80)) > 200);
        clickNext(cutFg);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 5000));

        // A new recording as the second clip, over the first one playing; it stops by itself after 5 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_new_video).performClick();
        RecordMovieBgActivity recordBg = next(RecordMovieBgActivity.class, 5000);
        plays(app.material_dest_path, 5000);
        surface(recordBg.findViewById(R.id.childVideoView));
        shadowOf(Looper.getMainLooper()).idle();
        // A take left while recording does not stop the next one, taken without the countdown.
        recordBg.findViewById(R.id.btnTakeFilm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        getInstrumentation().callActivityOnPause(recordBg);
        getInstrumentation().callActivityOnResume(recordBg);
        recordBg.findViewById(R.id.btnDelayBeforeStartRecord).performClick();
        recordBg.findViewById(R.id.btnTakeFilm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", text(recordBg, R.id.btnTakeFilm));
        recordBg.findViewById(R.id.btnTakeFilm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        String take2 = ((CameraPreview) recordBg.findViewById(R.id.preview)).getRecodedFilePath();
        clip(take2, "testsrc2=s=160x160:r=30:d=6", 6, 880, "90");
        clickNext(recordBg);
        assertEquals(take2, app.movie_src_path);
        CutBgMovieActivity cutBg = next(CutBgMovieActivity.class, 5000);
        strip(cutBg);
        assertFalse("recorded take kept", new File(take2).exists());

        // Its mute silences the clip it cuts, the second; the selfie stays muted.
        surface(cutBg.findViewById(R.id.childVideoView));
        shadowOf(Looper.getMainLooper()).idle();
        prepared(cutBg.findViewById(R.id.videoView));
        cutBg.findViewById(R.id.btnMute).performClick();
        assertTrue(!app.have_movie_sound && !app.have_material_sound);
    }

    @Test
    public void refusedStorageSilentClipAndTooShortSecondClip() throws Exception {
        // Without the storage permission nothing is listed and OK closes the screen.
        PreviewNativeActivity phone = Robolectric.buildActivity(PreviewNativeActivity.class).setup().get();
        phone.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(phone::isFinishing, 1000));
        // With it but no videos on the phone, nothing is listed and Next stays put.
        deviceVideos();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone = Robolectric.buildActivity(PreviewNativeActivity.class).setup().get();
        assertEquals(0, ((GridView) phone.findViewById(R.id.choose_gridview)).getAdapter().getCount());
        shadowOf(app).clearNextStartedActivities();
        clickNext(phone);
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        // A first clip without sound: the cut goes on without its sound.
        app.initMovieMaking();
        app.material_src_path = clip(tmp.getRoot() + "/silent.mp4", "testsrc=s=160x160:r=30:d=6", 6, 0, "0");
        CutFgMovieActivity cutFg = Robolectric.buildActivity(CutFgMovieActivity.class).setup().get();
        cutFg.findViewById(R.id.btnMute).performClick(); // sound off and on again before the clip is ready
        cutFg.findViewById(R.id.btnMute).performClick();
        strip(cutFg);
        clickNext(cutFg);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectMixMethodDialog, 90000));
        assertFalse(app.have_material_sound);

        // A second clip shorter than the chosen 5 s is refused and its screen closes.
        app.movie_src_path = clip(tmp.getRoot() + "/short.mp4", "testsrc2=s=160x160:r=30:d=3", 3, 880, "0");
        CutBgMovieActivity cutBg = Robolectric.buildActivity(CutBgMovieActivity.class).setup().get();
        cutBg.findViewById(R.id.btnMute).performClick(); // while it is still converted
        assertTrue(idleUntil(cutBg::isFinishing, 90000));
        assertEquals(cutBg.getString(R.string.error_movie_length), ShadowToast.getTextOfLatestToast());
    }
}

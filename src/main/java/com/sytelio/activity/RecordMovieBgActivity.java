/*
 * Records a camera take while a half-transparent material video sits over the preview, then passes
 * the recorded file on for cutting. Once the base class holds the permissions, the overridden
 * initView wires the controls, reads the material path from the application object, prepares the
 * CameraPreview and overlay video and resumes the camera. A record tap starts a countdown or
 * records at once; startVideoRecord then runs a one-second duration counter, starts ChildPlayAsync
 * and schedules stopRecord. stopRecord, also reached from onPause, restores the controls and
 * cancels pending timers and callbacks, and onNext passes path and camera id on.
 */
package com.sytelio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.CameraPreview;
import com.sytelio.tool.ChildPlayAsync;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class RecordMovieBgActivity extends RecordMovieActivity implements View.OnClickListener {

    private static final String TAG = "RecordMovieBgActivity";

    /**
     * Countdown length in milliseconds, used only when needDelay is set.
     */
    private final int delayTime = 5000;

    private TextView txtTitle;
    private ImageButton btnBack;
    private Button btnNext;

    private String materialPath;

    /**
     * needDelay is flipped by the delay button and reset to true in initView. isRecording is set
     * at the record tap, before any countdown, and cleared only in stopRecord; it blocks a second
     * start and makes onNext and onPause treat the take as running.
     */
    private boolean needDelay;
    private boolean isRecording = false;

    /**
     * Set only once the overlay video is prepared; until then setSoundButton changes the icon and
     * text but no volume.
     */
    private MediaPlayer childMediaPlayer;

    /**
     * A new Timer and task are created for each take, because a cancelled java.util.Timer or
     * TimerTask cannot be scheduled again; the task built here is never scheduled.
     */
    private Timer timer;
    private CounterTimerTask timerTask = new CounterTimerTask();
    /**
     * Carries the countdown end and the auto-stop runnables, so stopRecord can drop both with one
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    private int screenWidth;

    /**
     * Ticks on the Timer's background thread and posts the text update to a Handler bound to the
     * thread that built the task, the UI thread in startVideoRecord, because views may only be
     * touched there.
     */
    private class CounterTimerTask extends TimerTask {

        int countS = 0;
        private Handler mHandler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // Post-increment shows the count before raising it: the tick at 1 s writes 0', the
                // tick at 2 s writes 1'. A new task per take restarts at zero.
                current_duration_textview.setText(countS++ + "'");
            }
        };

        @Override
        public void run() {
            mHandler.post(runnable);
        }
    }

    /**
     * Read when the preview is set up and after each camera switch, and passed on in onNext.
     */
    private int mCameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page",
                "RecordBg Movie", "");
    }

    @Override
    public void onClick(View v) {
        if (btnBack == v) {
            onBackPressed();
        } else if (btnNext == v) {
            onNext();
        } else if (v == btnTakeFilm) {
            onTakeFilmClick();
        } else if (v == btnChangeCamera) {
            mPreview.switchCamera();
            mCameraId = mPreview.getCurrentCameraId();
        } else if (v == btnChangeOrientation) {
            // Requests the opposite fixed orientation; the resulting configuration change either
            // reaches the base class's onConfigurationChanged, which redoes the layout, or
            // recreates the activity.
            if (Utils.isScreenOriatationPortrait(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v == btnDelay) {
            needDelay = !needDelay;
            if (needDelay) {
                btnDelay.setBackgroundResource(R.drawable.orange_button2);
                btnDelay.setText(R.string.delay_5_seconds);
            } else {
                btnDelay.setBackgroundResource(R.drawable.gary_button3);
                btnDelay.setText(R.string.delay_0_seconds);
            }
        } else if (v == btnMute) {
            // The flag lives on the application object, so later screens see the choice;
            // setSoundButton then updates icon, label and overlay volume.
            SyteLioApplication.getInstance().have_material_sound = !SyteLioApplication
                    .getInstance().have_material_sound;
            setSoundButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "==============  onResume  =================");
        SyteLioApplication.getInstance().changeLanguage(
                SyteLioApplication.currentLanguage);
        SyteLioApplication.activityResumed();

        // The overlay is paused and put back at 10 ms so it shows a frame instead of playing; the
        // camera preview is resumed only when it reports being paused, and may be null after a
        // failed onPause.
        if (childVideoView.isPlaying()) {
            childVideoView.pause();
        }
        childVideoView.seekTo(10);

        if (mPreview != null) {
            if (mPreview.hasPause()) {
                mPreview.onResume();
            }
        } else {
            Log.e(TAG, "mPreview is NULL");
        }

    }

    /**
     * Replaces the action bar content with a freshly inflated custom header on each call; it runs
     * from both initView and onStart, and each new header's back and next buttons get this
     * activity as their click listener.
     */
    public void initHeader() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getLayoutInflater().inflate(R.layout.actionbar_edit_header,
                null);

        txtTitle = (TextView) view.findViewById(R.id.actionBarTitle);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        getSupportActionBar().setCustomView(view);

        txtTitle.setText(R.string.record_new_video);
        btnNext.setText(R.string.next);
        btnNext.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Clears the preview's recorded file path before the default back handling runs.
        if (mPreview != null) {
            mPreview.clearRecodedFilePath();
        }
        super.onBackPressed();
    }

    @Override
    public void onNext() {
        Log.d(TAG, "onNext: ");
        // Proceeds only after a take has ended and its file exists; otherwise a toast reports that
        // there is no movie. The path and camera id go through the application object, and the
        // deleteFile extra is set to true for CutBgMovieActivity.
        if (!isRecording && mPreview.isRecodedFileExists()) {
            SyteLioApplication.getInstance().movie_src_path = mPreview
                    .getRecodedFilePath();
            SyteLioApplication.getInstance().cameraId = mCameraId;
            Intent intent = new Intent(this, CutBgMovieActivity.class);
            intent.putExtra("deleteFile", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.error_no_movie, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        // super.onStart performs the permission check and, when both are held, initView, which
        // already calls initHeader; the call after it also builds the header while a permission
        // request is still pending.
        super.onStart();
        initHeader();
    }

    @Override
    public void initView() {
        // super.initView binds the fields first, so the listeners below attach to real views.
        // screenWidth must be read before intiRecordView and initPreviewSurface, which size views
        // from it. A failure to load the overlay is ignored so the camera still works, but a
        // preview that cannot resume leaves the screen through onBackPressed.
        super.initView();
        childVideoView.setVisibility(View.VISIBLE);

        btnTakeFilm.setOnClickListener(this);
        btnChangeCamera.setOnClickListener(this);
        btnChangeOrientation.setOnClickListener(this);
        btnDelay.setOnClickListener(this);
        btnMute.setOnClickListener(this);

        screenWidth = Utils.getScreenWidth();

        intiRecordView();

        initHeader();

        materialPath = SyteLioApplication.getInstance().material_dest_path;

        isRecording = false;
        needDelay = true;
        initPreviewSurface();
        try {
            initChildVideoView(materialPath);
        } catch (Exception e) {

        }

        try {
            mPreview.onResume();
        } catch (Exception e) {
            this.onBackPressed();
        }
    }

    private void intiRecordView() {
        ViewGroup.LayoutParams layoutParams = recorderLayout.getLayoutParams();
        // Makes the recorder area square: its height equals the screen width.
        layoutParams.height = screenWidth;
        recorderLayout.setLayoutParams(layoutParams);
    }

    /**
     * Shows the material video at half opacity over the preview, parked at 10 ms without playing;
     * the prepared MediaPlayer is kept so setSoundButton can change its volume later.
     */
    @SuppressLint("NewApi")
    public void initChildVideoView(String path) {
        childVideoView
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.d(TAG, "onPrepared: ");
                        childMediaPlayer = mp;
                    }
                });
        Uri uri = Uri.parse(path);
        childVideoView.setAlpha(0.5f);
        childVideoView.setVideoURI(uri);
        childVideoView.seekTo(10);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "==============  onPause  =================");
        // A running take is stopped before the camera preview is paused. If either step throws,
        // mPreview is set to null, which onResume and onBackPressed check for.
        try {
            if (isRecording) {
                stopRecord();
            }
            mPreview.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            mPreview = null;
        }
    }

    public void initPreviewSurface() {
        mPreview = (CameraPreview) findViewById(R.id.preview);
        mPreview.init(this);

        mCameraId = mPreview.getCurrentCameraId();

        // The preview is scaled to the screen width with its height in the ratio videoWidth to
        // videoHeight, then shifted up by half the excess. With videoWidth 1280, videoHeight 720
        // and a screen width of 1080, previewHidden = 1280 * 1080 / 720 = 1920, viewHeight = 1080
        // * 9 / 16 = 607 and topMargin = -(1920 - 607) / 2 = -656, so the 607 px frame covers the
        // middle of a 1920 px preview. videoHeight must be non-zero.
        int previewHidden = mPreview.videoWidth * screenWidth
                / mPreview.videoHeight;
        int viewHeight = screenWidth * 9 / 16;
        int topMargin = -(previewHidden - viewHeight) / 2;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                screenWidth, previewHidden);
        layoutParams.setMargins(0, topMargin, 0, 0);
        mPreview.setLayoutParams(layoutParams);

        mPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        cameraFrameLayout.getLayoutParams().height = viewHeight;
    }

    private void setSoundButton() {
        // Icon and label follow the shared flag; the volume is set to full or silent on both
        // channels only once the overlay player exists, and an exception from the player is only
        // printed.
        if (SyteLioApplication.getInstance().have_material_sound) {
            btnMute.setImageResource(R.drawable.record_sound_on);
            txt_sound.setText(getResources().getString(R.string.open_sound));
        } else {
            btnMute.setImageResource(R.drawable.record_sound_off);
            txt_sound.setText(getResources().getString(R.string.close_sound));
        }
        if (childMediaPlayer != null) {
            try {
                if (SyteLioApplication.getInstance().have_material_sound) {
                    childMediaPlayer.setVolume(1, 1);
                } else {
                    childMediaPlayer.setVolume(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onTakeFilmClick() {
        // Acts only when no take is running, so a second tap does not stop recording; a take ends
        // through the scheduled auto-stop or onPause. The camera and orientation buttons are
        // hidden and the delay button detached so settings stay fixed until stopRecord restores
        // them.
        if (!isRecording) {
            isRecording = true;
            btnChangeCamera.setVisibility(View.GONE);
            btnChangeOrientation.setVisibility(View.GONE);
            btnDelay.setOnClickListener(null);
            if (mPreview.hasPause()) {
                try {
                    mPreview.onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (needDelay) {
                startTimerCounterAnimation();
            } else {
                // Without a countdown restartRecord and startRecord run back to back; with one,
                // restartRecord runs when the countdown begins.
                mPreview.restartRecord();
                startVideoRecord();
            }
        }
    }

    private void stopTimerTask() {
        // Both cancels can be repeated; a second cancel on a java.util.Timer or TimerTask has no
        // effect.
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer.cancel();
        }
    }

    private void stopRecord() {
        // The finally block restores the controls and the recording flag even if stopping throws.
        // The take's pending countdown start or auto-stop is dropped with it.
        try {
            mPreview.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            btnDelay.setOnClickListener(this);
            btnTakeFilm.setText(R.string.take_film_again);
            isRecording = false;
            btnChangeCamera.setVisibility(View.VISIBLE);
            btnChangeOrientation.setVisibility(View.VISIBLE);
            stopTimerTask();
            handler.removeCallbacksAndMessages(null);
            // Countdown state is cleared here too because isRecording is set at the tap, so a
            // pause during the countdown also ends up in this method.
            timerCounterAnimation.stop();
            timerCounterLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void startVideoRecord() {
        btnTakeFilm.setText("");
        setSoundButton();
        try {
            // If recording cannot start, stopRecord resets the controls and the return skips the
            // counter, overlay start and auto-stop.
            mPreview.startRecord();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecord();
            return;
        }
        childVideoView.seekTo(10);

        // Any timer from an earlier take is cancelled before a new one ticks every second, first
        // at 1 s.
        stopTimerTask();
        timer = new Timer();
        timerTask = new CounterTimerTask();
        timer.schedule(timerTask, 1000, 1000);
        new ChildPlayAsync(childVideoView, progressBar,
                childVideoView.getDuration()).execute();
        // Auto-stop delay is timeRange seconds plus 999 ms: with timeRange 15 it fires at 15999
        // ms, after the counter tick at 15000 ms and before the one at 16000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRecord();
            }
        }, SyteLioApplication.getInstance().timeRange * 1000 + 999);
    }

    /**
     * Shows the countdown animation and prepares the recorder at once, then after delayTime hides
     * the countdown and starts recording; a restartRecord failure is only logged, and the
     * countdown still ends in startVideoRecord.
     */
    private void startTimerCounterAnimation() {
        timerCounterLayout.setVisibility(View.VISIBLE);
        timerCounterAnimation.start();
        try {
            mPreview.restartRecord();
        } catch (Exception e) {
            Log.d(TAG, "startTimerCounterAnimation: e==" + e.toString());
            e.printStackTrace();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerCounterAnimation.stop();
                timerCounterLayout.setVisibility(View.INVISIBLE);
                startVideoRecord();
            }
        }, delayTime);

    }
}

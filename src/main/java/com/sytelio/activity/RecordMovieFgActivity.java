/*
 * Records a video through the preview inherited from the superclass, with an optional five-second
 * countdown, and then passes the recorded file on for cutting. onStart begins a new movie and
 * shows a record dialog. initView sizes the recorder area, binds the preview and hooks up the
 * control buttons. The take-film button toggles between onTakeFilmClick's start path and
 * stopRecord, and isRecording is the shared flag both paths check. A Timer ticks once a second
 * during recording and posts a seconds count to the UI. onNext needs a finished recording; it
 * stores the camera id and file path in the application singleton before opening
 * CutFgMovieActivity.
 */
package com.sytelio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.dialog.RecordDialog;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class RecordMovieFgActivity extends RecordMovieActivity implements View.OnClickListener {
	private static final String TAG = "RecordMovieFgActivity";
	/**
	 * Camera in use, refreshed after init and after each switch so onNext hands on the camera that
	 * actually recorded.
	 */
	private int mCameraId;

	private TextView txtTitle;
	private ImageButton btnBack;
	private Button btnNext;

	private RecordDialog recordDialog;
	/**
	 * Countdown length in milliseconds before recording starts when needDelay is set.
	 */
	private final int delayTime = 5 * 1000;
	/**
	 * Toggled by btnDelay; initView sets it to true, so the countdown is on by default.
	 */
	private boolean needDelay;

	private Timer timer;
	private int screenWidth;
	/**
	 * Becomes true as soon as recording is requested, already during the countdown, so a second
	 * tap in that window goes to stopRecord.
	 */
	private boolean isRecording = false;

	/**
	 * Replaced by a fresh task in startTimerTask, because java.util.Timer refuses to schedule a
	 * TimerTask that was already scheduled or cancelled.
	 */
	private CounterTimerTask timerTask = new CounterTimerTask();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "RecordFg Movie", "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen starts a new movie and builds and
		// shows a fresh record dialog.
		SyteLioApplication.getInstance().initMovieMaking();
		setRecordDialog();
		initHeader();
	}

	/**
	 * Called from both onStart and initView; each call inflates a new header view, rebinds the
	 * back and next listeners and replaces the action bar's custom view.
	 */
	public void initHeader() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		final View customView = getLayoutInflater().inflate(R.layout.actionbar_edit_header, null);
		txtTitle = (TextView) customView.findViewById(R.id.actionBarTitle);
		btnBack = (ImageButton) customView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnNext = (Button) customView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		getSupportActionBar().setCustomView(customView);
		txtTitle.setText(R.string.record_new_video);
		btnNext.setText(R.string.next);
		btnNext.setVisibility(Button.VISIBLE);
		btnNext.setEnabled(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "==============  onResume  =================");
		SyteLioApplication.getInstance().changeLanguage(SyteLioApplication.currentLanguage);
		SyteLioApplication.activityResumed();
		// Only a preview that reports it was paused is resumed here, so a preview already running
		// is not resumed twice.
		if (mPreview != null) {
			if (mPreview.hasPause()) {
				mPreview.onResume();
			}
		} else {
			Log.e(TAG, "mPreview is NULL");
		}
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "==============  onPause  =================");
		super.onPause();
		SyteLioApplication.activityPaused();
		// Any running recording is stopped before the preview pauses; if either step throws,
		// mPreview is dropped and onResume then only logs its absence.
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
			// Reads the id back from the preview after switching rather than tracking it locally.
			mCameraId = mPreview.getCurrentCameraId();
		} else if (v == btnChangeOrientation) {
			if (Utils.isScreenOriatationPortrait(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (v == btnDelay) {
			// btnDelay's listener is detached while recording, so this toggle can only change
			// between recordings.
			needDelay = !needDelay;
			if (needDelay) {
				btnDelay.setBackgroundResource(R.drawable.orange_button2);
				btnDelay.setText(R.string.delay_5_seconds);
			} else {
				btnDelay.setBackgroundResource(R.drawable.gary_button3);
				btnDelay.setText(R.string.delay_0_seconds);
			}
		} else if (v == btnMute) {
			// Flips the application-wide sound flag, then redraws the mute icon and label from it.
			SyteLioApplication.getInstance().have_material_sound = !SyteLioApplication.getInstance().have_material_sound;
			setSoundButton();
		}
	}

	private void setRecordDialog() {
		// The start callback is empty; the dialog's only wired action is the back key below.
		recordDialog = new RecordDialog(this, new RecordDialog.RecordDialogListener() {
			@Override
			public void onStartClick() {

			}
		});
		recordDialog.show();
		recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Repeat count 0 reacts only to the first back event, so a held key does not call
				// finish repeatedly.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
					recordDialog.dismiss();
					finish();
				}
				// Returning false leaves the key event unconsumed, so the dialog's default
				// handling still runs.
				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onNext() {
		Log.e(TAG, "oNext isRecording: " + isRecording);
		// Rejects both a recording still in progress and a preview with no recorded file.
		if (isRecording || !mPreview.isRecodedFileExists()) {
			Toast.makeText(this, R.string.error_no_movie, Toast.LENGTH_LONG).show();
			return;
		}
		SyteLioApplication.getInstance().cameraId = mCameraId;
		Log.d(TAG, " onNext: moviePath==" + mPreview.getRecodedFilePath());
		SyteLioApplication.getInstance().material_src_path = mPreview.getRecodedFilePath();
		Intent intent = new Intent(this, CutFgMovieActivity.class);
		intent.putExtra("deleteFile", true);
		startActivity(intent);
	}

	@Override
	public void initView() {
		Log.d(TAG, "initView: ");

		super.initView();
		childVideoView.setVisibility(View.GONE);
		screenWidth = Utils.getScreenWidth();
		intiRecordView();
		initHeader();
		isRecording = false;
		needDelay = true;
		initPreviewSurface();
		// If the camera preview cannot start, leaves through onBackPressed, which also clears any
		// recorded path.
		try {
			mPreview.onResume();
		} catch (Exception e) {
			e.printStackTrace();
			onBackPressed();
		}

		btnTakeFilm.setOnClickListener(this);
		btnChangeCamera.setOnClickListener(this);
		btnChangeOrientation.setOnClickListener(this);
		btnDelay.setOnClickListener(this);
		btnMute.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		if (mPreview != null) {
			// Clears the preview's recorded path so leaving does not keep a stale recording.
			mPreview.clearRecodedFilePath();
		}
		super.onBackPressed();
	}

	private void intiRecordView() {
		ViewGroup.LayoutParams layoutParams = recorderLayout.getLayoutParams();
		// Height is set to the screen width, e.g. 1080 px on a 1080 px wide screen.
		layoutParams.height = screenWidth;
		recorderLayout.setLayoutParams(layoutParams);
	}

	private void initPreviewSurface() {
		mPreview.init(this);
		mCameraId = mPreview.getCurrentCameraId();
		mPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setSoundButton() {
		if (SyteLioApplication.getInstance().have_material_sound) {
			btnMute.setImageResource(R.drawable.record_sound_on);
			txt_sound.setText(getResources().getString(R.string.open_sound));
		} else {
			btnMute.setImageResource(R.drawable.record_sound_off);
			txt_sound.setText(getResources().getString(R.string.close_sound));
		}
	}

	private void onTakeFilmClick() {
		// Starting hides the camera and orientation buttons and detaches btnDelay's listener until
		// stopRecord restores them.
		if (!isRecording) {
			isRecording = true;
			if (mPreview.hasPause()) {
				try {
					mPreview.onResume();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			btnChangeCamera.setVisibility(View.GONE);
			btnChangeOrientation.setVisibility(View.GONE);
			btnDelay.setOnClickListener(null);
			if (needDelay) {
				startTimerCounterAnimation();
			} else {
				startVideoRecord();
			}

		} else if (isRecording) {
			stopRecord();
		}
	}

	private void stopRecord() {
		// The finally block resets the controls, timer, countdown and flag even when the preview
		// fails to stop.
		try {
			mPreview.stopRecord();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			btnTakeFilm.setText(R.string.take_film_again);
			btnChangeCamera.setVisibility(View.VISIBLE);
			btnChangeOrientation.setVisibility(View.VISIBLE);
			btnDelay.setOnClickListener(this);
			stopTimerTask();
			// A tap or a pause during the countdown drops the recording it would start.
			handler.removeCallbacksAndMessages(null);
			timerCounterAnimation.stop();
			timerCounterLayout.setVisibility(View.INVISIBLE);
			isRecording = false;
		}
	}

	private void stopTimerTask() {
		if (timer != null) {
			if (timerTask != null) {
				timerTask.cancel();
			}
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * restartRecord runs before startRecord; if either throws, stopRecord puts the controls back
	 * to the idle state.
	 */
	private void startVideoRecord() {
		try {
			mPreview.restartRecord();
			btnTakeFilm.setText("");
			setSoundButton();

			mPreview.startRecord();
			startTimerTask();
		} catch (Exception e) {
			e.printStackTrace();
			stopRecord();
		}
	}

	private void startTimerTask() {
		// Cancels any previous timer first, so only one counter ever ticks.
		stopTimerTask();
		timer = new Timer();
		timerTask = new CounterTimerTask();
		// The first tick comes after 1000 ms and then every 1000 ms; the new task's count starts
		// at 0, so the display restarts at 1'.
		timer.schedule(timerTask, 1000, 1000);
	}

	private void startTimerCounterAnimation() {
		timerCounterLayout.setVisibility(View.VISIBLE);
		timerCounterAnimation.start();
		// After delayTime (5000 ms) the countdown hides itself and starts recording, unless
		// stopRecord has already removed this callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				timerCounterAnimation.stop();
				timerCounterLayout.setVisibility(View.INVISIBLE);
				startVideoRecord();
			}
		}, delayTime);
	}

	/**
	 * Counts recorded seconds and shows them on the UI thread.
	 */
	private class CounterTimerTask extends TimerTask {
		/**
		 * This Handler binds to the thread that builds the task, the UI thread here, so run() on
		 * the Timer thread posts the UI update back to it.
		 */
		private Handler mHandler = new Handler();
		int countS = 0;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				// Incremented only inside the posted runnable, so the count is read and written on
				// one thread; after the third tick the label shows 3'.
				countS++;
				current_duration_textview.setText(countS + "'");
			}
		};

		@Override
		public void run() {
			mHandler.post(runnable);
		}

	}

}

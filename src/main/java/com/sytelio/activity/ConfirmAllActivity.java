/*
 * Shows a preview of the movie being built: the foreground movie plays in the main VideoView and
 * the background material plays in an overlaid TextureVideoView, both using paths taken from the
 * application object. The play button toggles both views and hands playback to PlayAsync. Other
 * buttons save the movie to the gallery after the storage permission is granted, or start the
 * movie-making screen. Results from other screens are turned into navigation: a picked movie leads
 * to the cutting screen, and a finished movie leads to the info editor.
 */
package com.sytelio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.DialogHelper;
import com.sytelio.customview.DialogHelperInterface;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.system.Constant;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.Utils;
import com.sprylab.android.widget.TextureVideoView;

public class ConfirmAllActivity extends SherlockFragmentActivity implements View.OnClickListener  {

	private static final String TAG = "ConfirmAllActivity";
	private ImageButton btnBack;
	private ImageButton btnPlay;
	private ImageButton btnStartMake;
	private Button btnNext;
	private Button btnSaveVideo;
	private TextView txtTitle;
	private VideoView videoView;
	/**
	 * Captured in onPrepared; it stays null until the main video is prepared.
	 */
	MediaPlayer mediaPlayer;
	MediaPlayer childMediaPlayer;
	private TextureVideoView childVideoView;
	private View frameLayout;
	private int screenWidth;
	private ProgressBar progressBar;
	public String materialPath;
	public String moviePath;
	public boolean isPlaying=false;	
	private ImageView imgTut;
	/**
	 * Set from the prepared video's length in milliseconds; it stays 0 until preparation
	 * completes.
	 */
	private long duration;
	private Handler handler = new Handler();
	private OneButtonDialog dialog;
	
	/**
	 * Passed to PlayAsync with the handler. When run, it restores the play icon and clears
	 * isPlaying.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying=false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_all);
		// Reapplies the stored language to the application resources and saves its ordinal again.
		SyteLioApplication.getInstance().changeLanguage(SyteLioApplication.currentLanguage);
		GoogleAnalyticsManager.getSharedInstance()
				.sendAnalytics("Go to page", "Clip Movie", "");

		initHeader();
		initView();
	}

	@Override
	public void onClick(View view) {
		if (btnBack == view) {
			finish();
		} else if (view == btnPlay) {
			// Applies the current sound flags before playback starts; this has no effect until the
			// players are prepared.
			setSoundButton();
			if (isPlaying) {
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
				childVideoView.pause();
			} else {
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				// Plays from position 0 to duration; duration is passed twice and the main media
				// player is included.
				new PlayAsync(handler,runnable,btnPlay,videoView,childVideoView,progressBar,0,duration,duration,mediaPlayer).execute();
			}
		} else if (view == btnStartMake) {
			GoogleAnalyticsManager.getSharedInstance()
					.sendAnalytics("Merge Movie", "Create Movie", "");
			changeToMovieMaking();
		} else if (view == btnSaveVideo) {
			if (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Request code 2 is matched in onRequestPermissionsResult, which saves the video
				// once the permission is granted.
				ActivityCompat
						.requestPermissions(this,
								new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			} else {
				saveVideo();
			}
		} else if (view == imgTut) {
			imgTut.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the built movie at moviePath into the gallery, then creates a confirmation dialog.
	 * The dialog's button dismisses it through the dialog field.
	 */
	protected void saveVideo() {
		CommonFunction.saveVideoToGarllery(moviePath);
		dialog = new OneButtonDialog(this, getResources().getString(R.string.saved), getResources().getString(R.string.ok),  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted: save the video
					Log.e(TAG, "onRequestPermissionsResult - Granted");
					saveVideo();
				} else {
					// permission denied: tell the user it is needed
					Log.e(TAG, "onRequestPermissionsResult - Denied");
					// Both dialog actions are empty, so the dialog only informs the user.
					DialogHelper.showDialog(this, getString(R.string.app_name), getString(R.string.grand_write_external_storage_permission), getString(R.string.ok), false, new DialogHelperInterface() {
						@Override
						public void positiveAction() {

						}

						@Override
						public void negativeAction() {

						}
					});
				}
				return;
			}
		}
	}

	public void initHeader() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.actionbar_edit_header, null);

		txtTitle = (TextView) view.findViewById(R.id.actionBarTitle);
		txtTitle.setText(R.string.make_movie);
		
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnNext = (Button) view.findViewById(R.id.btnNext);
		// The shared header layout has a next button, but it is hidden here because this screen
		// advances through its own buttons.
		btnNext.setVisibility(View.INVISIBLE);
		
		getSupportActionBar().setCustomView(view);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constant.RESULT_LOAD_MOVIE&& resultCode == RESULT_OK && null != data) {
			Uri movie = data.getData();
			String[] filePathColumn = { MediaStore.Video.Media.DATA };
			String filePath = "";
			if (!("" + movie).contains("file")) {
				Cursor cursor = getContentResolver().query(movie, filePathColumn,
						null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filePath = cursor.getString(columnIndex);

				cursor.close();
			} else {
				filePath = movie.getPath();
			}

			SyteLioApplication.getInstance().movie_src_path = filePath;

			// The new screen is started from a posted task 1 ms later rather than directly inside
			// the result callback.
			handler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(ConfirmAllActivity.this, CutBgMovieActivity.class);
					startActivity(intent);
				}
			}, 1);
		} else if (requestCode == Constant.RESULT_MAKE_VIDEO&& resultCode == RESULT_OK) {
			handler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(ConfirmAllActivity.this, EditMovieInfoActivity.class);
					startActivity(intent);
				}
			}, 1);
		}
	}

	/**
	 * Started for a result so that onActivityResult can react to RESULT_MAKE_VIDEO.
	 */
	public void changeToMovieMaking() {
		handler.postDelayed(new Runnable() {
			public void run() {
				Log.d("Tests","run: changeToMovieMaking=");
				Intent intent = new Intent(ConfirmAllActivity.this, MovieMakingActivity.class);
				startActivityForResult(intent, Constant.RESULT_MAKE_VIDEO);
			}
		}, 1);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both views are paused together to keep them in step, then moved to 10 ms so a frame
		// shows instead of a blank view.
		if(videoView.isPlaying()) {
			videoView.pause();
			childVideoView.pause();
		}
		videoView.seekTo(10);
		childVideoView.seekTo(10);
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	public void initView() {
		screenWidth = Utils.getScreenWidth();
		materialPath = SyteLioApplication.getInstance().material_dest_path;
		moviePath = SyteLioApplication.getInstance().movie_dest_path;
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnStartMake = (ImageButton) findViewById(R.id.btnStartMake);
		btnSaveVideo = (Button) findViewById(R.id.btnSaveVideo);
		videoView = (VideoView) findViewById(R.id.videoView);
		frameLayout = findViewById(R.id.frameLayout);
		// Makes the preview area square, as high as the screen is wide.
		frameLayout.getLayoutParams().height = screenWidth;
		childVideoView = (TextureVideoView) findViewById(R.id.childVideoView);
		progressBar = (ProgressBar) findViewById(R.id.Progressbar);
		imgTut = (ImageView) findViewById(R.id.imgTut);

		imgTut.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnStartMake.setOnClickListener(this);
		btnSaveVideo.setOnClickListener(this);
		
		// Each video is set up in its own try block, so a failure in one still lets the other load
		// and the button sizing run.
		try {
			initVideoView(moviePath);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			initChildVideoView(materialPath);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The play button is one eighth of the screen width; for example, a 1080-pixel screen
		// gives a 135-pixel square.
		int imageButtonSize = screenWidth /8;
		FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams)btnPlay.getLayoutParams();
		vlp.height = imageButtonSize;
		vlp.width = imageButtonSize;
		btnPlay.setLayoutParams(vlp);
	}
	
	@SuppressLint("NewApi")
	public void initVideoView(String videoPath) {
		// The prepared player is stored for volume control and its length is stored for PlayAsync.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				ConfirmAllActivity.this.mediaPlayer=mediaPlayer;
				duration=videoView.getDuration();
			}
		});
		
		Uri uriPath = Uri.parse(videoPath);
		videoView.setVideoURI(uriPath);
		
		videoView.seekTo(10);
	}
	
	@SuppressLint("NewApi")
	public void initChildVideoView(String videoPath) {
		childVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				childMediaPlayer=mediaPlayer;
			}
		});
		Uri uriPath = Uri.parse(videoPath);
		childVideoView.setVideoURI(uriPath);
		
		childVideoView.seekTo(10);
	}
	
	/**
	 * Mutes or unmutes each player separately, using the application's sound flags. A player that
	 * is not yet prepared is left unchanged.
	 */
	private void setSoundButton() {
		if (SyteLioApplication.getInstance().have_movie_sound) {
			if (mediaPlayer != null) { mediaPlayer.setVolume(1F, 1F); }
		} else {
			if (mediaPlayer != null) { mediaPlayer.setVolume(0F, 0F); }
		}
		if (SyteLioApplication.getInstance().have_material_sound) {
			if (childMediaPlayer != null) { childMediaPlayer.setVolume(1F, 1F); }
		} else {
			if (childMediaPlayer != null) { childMediaPlayer.setVolume(0F, 0F); }
		}
	}
	

	
}

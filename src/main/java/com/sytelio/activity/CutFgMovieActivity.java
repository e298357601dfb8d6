/*
 * Lets the user pick a span of 5, 10, 15 or 20 seconds from the clip at material_src_path.
 * onCreate reads its rotation and duration, then VideoMixer converts it into background_tmp.mp4 in
 * the cache. A CHANGE_VIDEO message then loads that file into the VideoView and extracts one frame
 * per second into material_buffer for a thumbnail strip. The drag handle sets the start second and
 * the time buttons set the length; both are clamped against maxFrame and redraw the strip
 * overlays. Next cuts the span to material_dest_path, extracts its audio, stores timeRange on the
 * application and opens the mix method dialog, which leads to recording or to picking a second
 * clip.
 */
package com.sytelio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.ConstrainedDragAndDropView;
import com.sytelio.customview.DialogHelper;
import com.sytelio.customview.DialogHelperInterface;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.SelectMixMethodDialog;
import com.sytelio.system.Constant;
import com.sytelio.tool.BitmapTool;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.Utils;
import com.sytelio.tool.VideoMixer;

import java.io.File;
import java.util.ArrayList;

public class CutFgMovieActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "CutFgMovieActivity";
	/**
	 * Message code the conversion callback sends so that handler runs setVideo; handleMessage
	 * ignores every other code.
	 */
	private static final int CHANGE_VIDEO = 0x10;
	
	private ImageView imgTut;
	private Button btnNext;
	private ImageButton btnBack;
	private ImageButton btnPlay;
	private ImageButton btnMute;
	
	private SelectMixMethodDialog selectMixMethodDialog;
	
	private TextView txtTitle;
	private TextView txt_sound;
	private View frameLayout;
	private RelativeLayout gridLayout;
	private ProgressBar progressBar;
	
	private ConstrainedDragAndDropView dndView;
	private TextView[] txtTime;
	private ImageView[] imgTime;
	
	private Activity thisActivity;
	
	/**
	 * Mirrors the play button icon; onClick toggles it and runnable clears it.
	 */
	private boolean isPlaying = false;
	/**
	 * Set by refreshClipList; once true, setVideo skips frame extraction and only rebuilds the
	 * strip.
	 */
	private boolean prepared_material=false;
	/**
	 * Rotation metadata as text; initMetaRetriever turns null into "0", and changeCameraVideo maps
	 * "90" and "270" to mixer operations.
	 */
	private String degree;
	/**
	 * Clip length in milliseconds; stays 0 if reading the metadata throws.
	 */
	private long duration;
	/**
	 * Clip length in whole seconds, e.g. 12500 ms gives 12; initGridView later resets it to the
	 * number of the last frame file found. Start plus range is kept within it.
	 */
	private int maxFrame;
	/**
	 * From the deleteFile extra; when true, the source file is deleted after a successful
	 * conversion.
	 */
	private boolean isDeleteFile;
	
	/**
	 * True once the current start and range have been cut and their audio extracted; any change of
	 * start or range clears it, so Next cuts again.
	 */
	private boolean edited_material;
	
	/**
	 * One holder per thumbnail that exists; refreshGridView compares each holder's list position
	 * with the selection.
	 */
	ArrayList<ViewHolder> gridList;

	/**
	 * Player received in onPrepared; null until the video is prepared, so setSoundButton only
	 * changes volume after that.
	 */
	MediaPlayer mediaPlayer;
	
	private VideoView videoView;
	/**
	 * Converted cache file; null until the conversion in changeCameraVideo succeeds.
	 */
	String videoPath;

	/**
	 * Used only to post refreshClipList back after frame extraction; handler carries the other
	 * delayed work.
	 */
	Handler mHandler = new Handler();

	/**
	 * Handed to PlayAsync together with handler; when run it restores the play icon and clears
	 * isPlaying.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};
	/**
	 * Selectable span lengths in seconds, shown on the four time buttons as e.g. 5'.
	 */
	int[] timeRange = { 5, 10, 15, 20 };
	/**
	 * Start second of the span, i.e. the index of the drop cell.
	 */
	int selectedIndex = 0;
	/**
	 * Span length in seconds; starts at the first entry, 5.
	 */
	int selectedRange = timeRange[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
		setContentView(R.layout.activity_cut_moive_fg);
		
		SyteLioApplication.getInstance().changeLanguage(
				SyteLioApplication.currentLanguage);
		
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
				"Go to page", "Clip Movie", "");
		
		Intent intent = getIntent();
		isDeleteFile = intent.getBooleanExtra("deleteFile", false);
		
		initHeader();
		int screenWidth = Utils.getScreenWidth();
		initView(screenWidth);
		initChooseTimeView();
		initButtonPlay(screenWidth);
		initHeader();
		// Must run before the drag view is built and before the conversion starts, because both
		// read duration, maxFrame and degree.
		initMetaRetriever(screenWidth);
		
		initConstrainedDragAndDropView(duration);

		// The loading view stays up until refreshClipList, or a failed conversion, hides it.
		LoadingView.showLoading(CutFgMovieActivity.this, getString(R.string.get_video_info));

		Log.d(TAG, "onCreateView: cameraId="+SyteLioApplication.getInstance().cameraId);

		changeCameraVideo(SyteLioApplication.getInstance().material_src_path);

	}

	public void initHeader() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_edit_header, null);
		
		txtTitle = (TextView) v.findViewById(R.id.actionBarTitle);
		
		btnBack = (ImageButton) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnNext = (Button) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		txtTitle.setText(R.string.cut_material);
		btnNext.setText(R.string.next);
		btnNext.setVisibility(View.VISIBLE);
		
		getSupportActionBar().setCustomView(v);

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; any click not matched here is treated as one of the four
		// time buttons.
		if (btnBack == v) {
			finish();
		} else if (btnNext == v) {
			onNextClick();
		} else if (v == btnPlay) {
			if (isPlaying) {
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
				
				
			} else {
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				// Plays from selectedIndex to selectedIndex + selectedRange, in milliseconds:
				// start 3 with range 5 plays 3000 to 8000.
				PlayAsync asyncPlay = new PlayAsync(handler, runnable, btnPlay, videoView, progressBar, 
						selectedIndex * 1000, (selectedIndex + selectedRange ) * 1000, duration, mediaPlayer);
				asyncPlay.execute();
				
			}

		} else if (v == btnMute) {
			
			// The flag is app-wide, so the choice outlasts this screen; setSoundButton applies it
			// to the icon, the label and the player volume.
			SyteLioApplication.getInstance().have_material_sound = !SyteLioApplication.getInstance().have_material_sound;

			setSoundButton();
			
		} else if (v ==imgTut) {
			imgTut.setVisibility(View.GONE);
		} else {
			onChooseTimeClick(v);
		}

	}
	
	/**
	 * A length is accepted only if the clip has at least that many seconds: a 12 s clip rejects 15
	 * and 20 with a toast and keeps the old selection.
	 */
	private void onChooseTimeClick(View v) {
		for (int i = 0; i < 4; i++) {
			if (v == txtTime[i]) {
				if (maxFrame < timeRange[i]) {
					Toast.makeText(this, R.string.error_movie_length,
							Toast.LENGTH_LONG).show();
					return;
				}
				for (int j = 0; j < 4; j++) {
					imgTime[j].setVisibility(View.INVISIBLE);
				}
				edited_material=false;
				selectedRange = timeRange[i];
				imgTime[i].setVisibility(View.VISIBLE);
				// Re-clamps the current start against the new length: with maxFrame 12, start 5
				// and range 10, the start moves to 2.
				setStartFrame(selectedIndex);
				refreshGridView();
			}
		}
	}
	
	/**
	 * Posting with a 1 ms delay shows the dialog from the handler's queue rather than from inside
	 * the current callback.
	 */
	public void changeToSelectMovie(){
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	showDialogMixMethodSelection();
            }
        },1);
    }
	
	/**
	 * Record asks for camera permission (request 3), then audio (request 4), and opens recording
	 * only when both are held; select opens the device picker and closes the dialog.
	 */
	private void showDialogMixMethodSelection() {
		selectMixMethodDialog = new SelectMixMethodDialog(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (v.getId() == R.id.btn_record_new_video) {
					if (ContextCompat.checkSelfPermission(thisActivity,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(thisActivity,
								new String[]{Manifest.permission.CAMERA},
								3);
					} else if (ContextCompat.checkSelfPermission(thisActivity,
							Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(thisActivity,
								new String[]{Manifest.permission.RECORD_AUDIO},
								4);
					} else {
						launchRecordActivity();
					}
				} else if (v.getId() == R.id.btn_select_video_from_local_device) {
					getVideo();
					selectMixMethodDialog.dismiss();
				}
			}
		});
		selectMixMethodDialog.show();

	}

	/**
	 * Each grant checks the other permission, so whichever is granted first, recording starts once
	 * both are held. A denial shows a notice whose OK closes the mix dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// camera permission request
			case 3: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.e(TAG, "onRequestPermissionsResult - Granted camera");
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.RECORD_AUDIO},
								4);
					} else {
						launchRecordActivity();
					}
				} else {
					Log.e(TAG, "onRequestPermissionsResult - Denied camera");
					DialogHelper.showDialog(this, getString(R.string.app_name),
							getString(R.string.grand_camera),
							getString(R.string.ok), false,
							new DialogHelperInterface() {

								@Override
								public void positiveAction() {
									selectMixMethodDialog.dismiss();
								}

								@Override
								public void negativeAction() {

								}
							});
				}
				return;
			}
			// record audio permission request
			case 4: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Log.e(TAG, "onRequestPermissionsResult - Granted audio");
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.CAMERA},
								3);
					} else {
						launchRecordActivity();
					}
				} else {
					Log.e(TAG, "onRequestPermissionsResult - Denied audio");
					DialogHelper.showDialog(this, getString(R.string.app_name),
							getString(R.string.grand_record_audio),
							getString(R.string.ok), false,
							new DialogHelperInterface() {

								@Override
								public void positiveAction() {
									selectMixMethodDialog.dismiss();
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

	protected void launchRecordActivity() {
		// The dialog is dismissed at once, while the recording screen is started 1 ms later
		// through handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(CutFgMovieActivity.this, RecordMovieBgActivity.class);
				startActivity(intent);
			}
		}, 1);
		selectMixMethodDialog.dismiss();
	}
	
	/**
	 * select movie to create new video
	 */
	public void getVideo() {
		// Opens the preview screen flagged as the second clip; it is not started for a result.
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Import Device Movie", "Create Movie", "");
        Intent intent1 = new Intent(this, PreviewNativeActivity.class);
        intent1.putExtra("isSecondClip", true);
        startActivity(intent1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult: requestCode="+requestCode);
		// RESULT_LOAD_MOVIE resolves a file path into movie_src_path and opens CutBgMovieActivity;
		// RESULT_MAKE_VIDEO opens EditMovieInfoActivity. Other results do nothing.
		if (requestCode == Constant.RESULT_LOAD_MOVIE
				&& resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			String filePath = "";
			// A Uri whose text contains "file" is read as a path directly; any other Uri is
			// resolved through the MediaStore DATA column.
			if (!("" + selectedImage).contains("file")) {
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor
						.getColumnIndex(filePathColumn[0]);
				filePath = cursor.getString(columnIndex);
				cursor.close();
			} else {
				filePath = selectedImage.getPath();
			}
			SyteLioApplication.getInstance().movie_src_path = filePath;
			Log.d(TAG, "SyteLioApplication.getInstance().movie_src_path="+SyteLioApplication.getInstance().movie_src_path);
			handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	Intent intent = new Intent(CutFgMovieActivity.this, CutBgMovieActivity.class);
					startActivity(intent);
	            }
	        },1);
		}else if(requestCode == Constant.RESULT_MAKE_VIDEO && resultCode == Activity.RESULT_OK){
			handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	Intent intent = new Intent(CutFgMovieActivity.this, EditMovieInfoActivity.class);
					startActivity(intent);
	            }
	        },1);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	public void onNextClick() {

		Log.d(TAG, "CutMaterialFragmentrefresh: videoPath==" + videoPath);
		Log.d(TAG, "CutMaterialFragmentrefresh: edited_material=" + edited_material);
		// A selection that has already been cut is not cut again; Next then only stores the length
		// and reopens the dialog.
		if(edited_material){
			SyteLioApplication.getInstance().timeRange = selectedRange;
			changeToSelectMovie();
		}else if (videoPath != null) {
			// videoPath stays null until the conversion succeeds; there is nothing to cut before.
			cutVideo(videoPath);
		}

	}

	/**
	 * Adds one drop target per second, for i from 0 to duration/1000 inclusive, so a 12 s clip
	 * gets 13. Each target sits at i × width − width/2 + offset: with width 60 and offset 0 they
	 * fall at −30, 30, 90. A drop hands the cell index to setStartFrame.
	 */
	private void initConstrainedDragAndDropView(long duration) {
		dndView = (ConstrainedDragAndDropView) findViewById(R.id.dragLayout);
		dndView.setDragHandle(findViewById(R.id.imgDrag));
		dndView.setAllowVerticalDrag(false);
		int defaultWidth = (int) getResources().getDimension(R.dimen.clip_grid_width);
		int offset = (int) getResources().getDimension(R.dimen.clip_offset);
		for (int i = 0; i <= duration/1000; i++)
			dndView.addDropTarget(new Point(defaultWidth * i -  defaultWidth / 2 + offset, 0));

		int widthDp = (int) getResources().getDimension(R.dimen.clip_grid_width);
		// Target height is 20 dp converted to pixels; target width equals one grid cell.
		int heightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());

		dndView.targetWidth = widthDp;
		dndView.targetHeight = heightDp;

		dndView.setDropListener(new ConstrainedDragAndDropView.DropListener() {
			@Override
			public void onDrop(final int dropCell, final Point cellCoords) {
				setStartFrame(dropCell);
			}

		});
	}

	private void initButtonPlay(int screenWidth) {
		// The play button is a square one eighth of the screen width, e.g. 90 px on a 720 px
		// screen.
		int buttonWidth = screenWidth / 8;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (btnPlay
				.getLayoutParams());
		params.height = buttonWidth;
		params.width = buttonWidth;
		btnPlay.setLayoutParams(params);

	}

	private void initView(int screenWidth) {
		videoView = (VideoView) findViewById(R.id.videoView);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnMute = (ImageButton) findViewById(R.id.btnMute);
		txt_sound = (TextView) findViewById(R.id.txt_sound);
		frameLayout = findViewById(R.id.frameLayout);
		// Makes the video frame square, as tall as the screen is wide.
		frameLayout.getLayoutParams().height = screenWidth;

		gridLayout = (RelativeLayout) findViewById(R.id.gridLayout);

		progressBar = (ProgressBar) findViewById(R.id.Progressbar);

		imgTut = (ImageView) findViewById(R.id.imgTut);
		imgTut.setOnClickListener(this);
		
		btnPlay.setOnClickListener(this);
		btnMute.setOnClickListener(this);
	}

	private void initChooseTimeView() {
		txtTime = new TextView[4];
		imgTime = new ImageView[4];
		txtTime[0] = (TextView) findViewById(R.id.txtTime1);
		txtTime[1] = (TextView) findViewById(R.id.txtTime2);
		txtTime[2] = (TextView) findViewById(R.id.txtTime3);
		txtTime[3] = (TextView) findViewById(R.id.txtTime4);

		imgTime[0] = (ImageView) findViewById(R.id.imgTime1);
		imgTime[1] = (ImageView) findViewById(R.id.imgTime2);
		imgTime[2] = (ImageView) findViewById(R.id.imgTime3);
		imgTime[3] = (ImageView) findViewById(R.id.imgTime4);

		// Only the first marker starts visible, matching selectedRange = timeRange[0].
		imgTime[1].setVisibility(View.INVISIBLE);
		imgTime[2].setVisibility(View.INVISIBLE);
		imgTime[3].setVisibility(View.INVISIBLE);

		txtTime[0].setOnClickListener(this);
		txtTime[1].setOnClickListener(this);
		txtTime[2].setOnClickListener(this);
		txtTime[3].setOnClickListener(this);

		for (int i = 0; i < 4; i++) {
			txtTime[i].setText(timeRange[i] + "'");
		}
	}
	
	/**
	 * Converts seconds 0 to maxFrame of the source into the cache file. Rotation "90" maps to
	 * operation 1, "270" to 3 and any other value to −1; cameraId 1 sets the boolean argument.
	 */
	private void changeCameraVideo(final String filepath) {
		
		VideoMixer mixer = new VideoMixer(CutFgMovieActivity.this);
		final String destPath = SyteLioApplication.getInstance().getCacheDir() + "/background_tmp.mp4";
		Log.d(TAG, "changeCameraVideo : destPath==" + destPath);
		
		VideoMixer.Callback callback = new VideoMixer.Callback() {
			
			@Override
			public void run(String line) {
			}
			
			@Override
			public void complete(int returnCode) {
				if (returnCode == 0) {
					if(isDeleteFile) {
						// The source is removed only after a successful conversion, and only when
						// the deleteFile extra was true.
						File file = new File(filepath);
						if (file.exists()) {
							file.delete();
						}
					}
					
					videoPath = destPath;
					// The message makes setVideo run on the handler's thread rather than inside
					// the mixer callback.
					handler.sendEmptyMessage(CHANGE_VIDEO);
				} else{
					LoadingView.hideLoading();
					Toast.makeText(CutFgMovieActivity.this, getString(R.string.error_network_title), Toast.LENGTH_LONG).show();
				}
			}
		};
		
		int operation = -1;
		
		if ("90".equalsIgnoreCase(degree)) {
			operation = 1;
		}
		if ("270".equalsIgnoreCase(degree)) {
			operation = 3;
		}
		
		if(SyteLioApplication.getInstance().cameraId == 1){
			mixer.changeCameraVideo(filepath, 0, maxFrame, destPath, operation, true, callback);
		}else{
			mixer.changeCameraVideo(filepath, 0, maxFrame, destPath, operation, false, callback);
		}
	}

	/**
	 * The first call extracts frames, and their completion rebuilds the strip; later calls rebuild
	 * it from frames already on disk.
	 */
	private void setVideo() {
		Log.d(TAG, "setVideo: videoPath=" + videoPath);
		initVideoView(videoPath);
		if (!prepared_material) {
			extractImage(videoPath);
		} else
			refreshClipList();
	}

	/**
	 * Created with the activity on the main thread, so its messages and posts run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_VIDEO) {
				setVideo();
			}
		}
	};

	/**
	 * Keeps start plus range within maxFrame: with maxFrame 12 and range 10, a drop at 5 becomes 2
	 * and the handle moves there. When the range exceeds maxFrame, the start becomes 0. Any start
	 * change clears edited_material.
	 */
	private void setStartFrame(int dropCell) {

		if(dropCell > maxFrame - selectedRange){
			dropCell = maxFrame - selectedRange;
			if(dropCell<0)
				dropCell = 0;
			dndView.setDragTarget(dropCell);
		}
		
		edited_material = false;
		selectedIndex = dropCell;
		refreshGridView();

	}
	
	private void setSoundButton(){
		if(SyteLioApplication.getInstance().have_material_sound){
			btnMute.setImageResource(R.drawable.record_sound_on);
			txt_sound.setText(getResources().getString(R.string.open_sound));
			// mediaPlayer is assigned only in onPrepared, which calls this again. Volume follows
			// the app-wide have_material_sound flag: 1 or 0 on both channels.
			if (mediaPlayer != null)
				mediaPlayer.setVolume(1, 1);
		}else{
			btnMute.setImageResource(R.drawable.record_sound_off);
			txt_sound.setText(getResources().getString(R.string.close_sound));
			if (mediaPlayer != null)
				mediaPlayer.setVolume(0, 0);
		}
	}

	/**
	 * Reads rotation and duration from material_src_path. A failure is logged and leaves duration
	 * and maxFrame at 0 and degree null. The retriever is released in both cases.
	 */
	private void initMetaRetriever(int screenWidth) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(this,
					Uri.parse(SyteLioApplication.getInstance().material_src_path));
			degree = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			duration = Long
					.parseLong(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

			maxFrame = (int) (duration / 1000);

			if (degree == null) {
				degree = "0";
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "initVideoView: e==" + e.toString());
		}finally{
			try {
				mmr.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * The prepared listener is set before the URI, so the player is captured for volume control;
	 * seekTo(10) then positions the video at 10 ms.
	 */
	@SuppressLint("NewApi")
	public void initVideoView(String filepath) {

		Log.d(TAG, "initVideoView: filepath==" + filepath);
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	        @Override
	        public void onPrepared(MediaPlayer mp) {
	        	mediaPlayer = mp;
	        	setSoundButton();
	        }
	    });
		Uri video = Uri.parse(filepath);
		
		try{
			videoView.setVideoURI(video);
		}catch(Exception e){
			Log.d(TAG, "initVideoView: e==" + e.toString());
			e.printStackTrace();
		}
		videoView.seekTo(10);
	}
	
	/**
	 * Builds one cell per existing frame file image-001.png onward, for i from 0 to duration/1000
	 * − 1, placing cell i at i × cell width; a missing file leaves a gap. If the last file found
	 * is image-011 for a 12 s clip, maxFrame becomes 11.
	 */
	private void initGridView() {
		gridList = new ArrayList<ViewHolder>();
		
		int width = (int) getResources().getDimension(R.dimen.clip_grid_width);
		// The long division happens before the float conversion, so 12500 ms gives 12.
		float gridCount = duration / 1000;
	    
		for (int i = 0; i < gridCount; i ++) {
			String newFilename = String.format(getCacheDir()
					+ "/material_buffer/image-%03d.png", i + 1);
			File file = new File(newFilename);
			if(!file.exists()) {
				continue;
			}

			maxFrame = i + 1;
			
	    	ViewHolder holder = new ViewHolder();
	    	LayoutInflater lf = (LayoutInflater) getSystemService(
	    			Context.LAYOUT_INFLATER_SERVICE);
	    	View view = lf.inflate(R.layout.clip_gridview_cell, null);
		    holder.imageView = (ImageView) view.findViewById(R.id.imgClip);
		    holder.overlay = view.findViewById(R.id.overlay);
		    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		    holder.imageView.setImageURI(Uri.fromFile(file));
	    	
		    // The overlay is hidden for cells in [selectedIndex, selectedIndex + selectedRange):
		    // start 3 with range 5 clears cells 3 to 7.
		    if (selectedIndex <= i && selectedIndex + selectedRange > i) {
		    	holder.overlay.setVisibility(View.INVISIBLE);
		    } else {
		    	holder.overlay.setVisibility(View.VISIBLE);
		    }
		    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT);
		    layoutParams.leftMargin = i * width;

		    view.setLayoutParams(layoutParams);
		    gridLayout.addView(view);
		    gridList.add(holder);
		}

	}
	/**
	 * Applies the same rule as initGridView, using each holder's position in gridList.
	 */
	private void refreshGridView() {
		for (int i = 0; i < gridList.size(); i ++) {
			ViewHolder holder = gridList.get(i);
			if (selectedIndex <= i && selectedIndex + selectedRange > i) {
		    	holder.overlay.setVisibility(View.INVISIBLE);
		    } else {
		    	holder.overlay.setVisibility(View.VISIBLE);
		    }			
		}
	}
	/**
	 * Holds a cell's thumbnail and the overlay that dims it when it lies outside the span.
	 */
	class ViewHolder {
		public ImageView imageView;
		public View overlay;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On return to the screen, playback is paused if running and the position goes back to 10
		// ms.
		if (videoView.isPlaying()) {
			videoView.pause();

		}
		videoView.seekTo(10);

	}

	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Cuts selectedRange seconds from second selectedIndex into material_dest_path while a loading
	 * view is shown; success continues to extractAudio.
	 */
	private void cutVideo(String videoPath) {
		
		LoadingView.showLoading(CutFgMovieActivity.this, getString(R.string.cut_compress_video));
		VideoMixer mixer = new VideoMixer(CutFgMovieActivity.this);
		
		String destPath = SyteLioApplication.getInstance().material_dest_path;
		Log.d(TAG, "cutVideo: destPath==" + destPath);
		mixer.cutVideo(videoPath, selectedIndex, selectedRange,
				destPath, new VideoMixer.Callback() {

					@Override
					public void run(String line) {
					}

					@Override
					public void complete(int returnCode) {
						// Audio extraction follows only a successful cut; a failed one is reported
						// like a failed conversion and the screen stays.
						if (returnCode == 0) {
							extractAudio();
						} else {
							LoadingView.hideLoading();
							Toast.makeText(CutFgMovieActivity.this, getString(R.string.error_network_title), Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * Extracts the cut's audio to material_audio_dest_path. A failure only turns
	 * have_material_sound off, so the flow reaches the dialog in both cases.
	 */
	private void extractAudio(){
		
		VideoMixer mixer = new VideoMixer(CutFgMovieActivity.this);
		String material_dest_path = SyteLioApplication.getInstance().material_dest_path;
		String material_audio_dest_path = SyteLioApplication.getInstance().material_audio_dest_path;
		mixer.extractAudioFromVideo(material_dest_path, selectedRange, material_audio_dest_path, new VideoMixer.Callback() {
			
			@Override
			public void run(String message) {
				
			}
			
			@Override
			public void complete(int resultCode) {
				if(resultCode!=0)
					SyteLioApplication.getInstance().have_material_sound = false;
				
				LoadingView.hideLoading();
				
				edited_material=true;
				SyteLioApplication.getInstance().timeRange = selectedRange;

				changeToSelectMovie();
			}
		});
	}

	/**
	 * Extracts frames at rate 1.0 into material_buffer. Completion resizes them and posts
	 * refreshClipList to the main thread whatever returnCode is.
	 */
	private void extractImage(final String filepath) {

		VideoMixer mixer = new VideoMixer(CutFgMovieActivity.this);
		mixer.extractImagesFromVideo(filepath, 1.0f, "material_buffer", false, false, true, new VideoMixer.Callback() {

			@Override
			public void run(String line) {
				Log.i(TAG, line);
			}

			@Override
			public void complete(int returnCode) {
				resizeImage();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshClipList();
					}
				});
			}
		});
	}
	
	/**
	 * Walks image-001, image-002 and so on until a file fails to decode, re-saving each decoded
	 * ARGB_8888 bitmap through BitmapTool and recycling it straight away.
	 */
	private void resizeImage(){
		BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		int i = 0;
		while( true ){
			
			String newFilename = String.format(getCacheDir()
					+ "/material_buffer/image-%03d.png", ++i);
			
			Bitmap bmp = BitmapFactory.decodeFile(newFilename, opt);
				    
			if (bmp == null)
				break;
			BitmapTool.saveBitmap(bmp, newFilename);
			bmp.recycle();
		
		}
	}
	
	/**
	 * Builds the strip, hides the loading view and warns when fewer frames exist than the shortest
	 * span, 5; prepared_material then stops later setVideo calls from extracting again.
	 */
	public void refreshClipList() {
		initGridView();

		LoadingView.hideLoading();

		Log.d(TAG, "refreshClipList: maxFrame==" + maxFrame);
		Log.d(TAG, "refreshClipList: timeRange[0]=" + timeRange[0]);

		if (maxFrame < timeRange[0]) {
			Toast.makeText(this, R.string.error_movie_length,
					Toast.LENGTH_LONG).show();
		}

		prepared_material = true;

	}

}

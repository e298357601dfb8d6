/*
 * Records a square camera clip while a material video plays over it, then cuts the clip and
 * extracts its audio before moving on. onCreateView sizes the square views from the screen width,
 * creates a CameraPreview that writes to record.mp4 in the cache, loads the material into the
 * child VideoView, and draws a faded frame of it over the camera. Tapping take film can run a
 * five-second countdown first; it then starts the recorder and a PlayAsync task that plays the
 * material and drives the progress bar, while a delayed Runnable stops recording. An
 * "EditMovieNext" broadcast, handled only between onResume and onPause, runs getMovieInfo,
 * cutVideo and extractAudio in that order. Paths, the time range, and the sound and edit flags are
 * shared through the SyteLioApplication singleton.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.EditMovieActivity;
import com.sytelio.customview.CameraPreview;
import com.sytelio.customview.LoadingView;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.VideoMixer;

/**
 * One onClick handles every button by comparing the clicked view with each stored button
 * reference.
 */
public class RecordMovieFragment extends SherlockFragment implements View.OnClickListener {
	private CameraPreview mPreview;
	/**
	 * True from the take tap until the stop Runnable runs; it blocks a second take and makes the
	 * Next receiver refuse to process.
	 */
	private boolean isRecording = false;
	private int screenWidth, screenHeight;
	private MediaPlayer childMediaPlayer;
	private Button btnTakeFilm,btnChangeCamera, btnDelay;
	private ImageButton btnMute;
	private VideoView childVideoView;
	// Record the delay state
	private FrameLayout timerCounterLayout;
	private ImageView timerCounterImageView;
	private AnimationDrawable timerCounterAnimation;
	private TextView current_duration_textview;
	private boolean needDelay;
	/**
	 * Countdown length in milliseconds. PlayAsync has its own separate field with the same name.
	 */
	private final int delayTime = 5000;
	/**
	 * Holds the countdown and stop Runnables so that onDestroyView can drop both with one call.
	 */
	private Handler handler = new Handler();
	private ImageView imgMaterial;
	private String materialPath;
	private ProgressBar progressBar;
	/**
	 * Length in milliseconds. initChildVideoView sets it from the material, and getMovieInfo later
	 * overwrites it with the recorded clip's length. PlayAsync divides by it.
	 */
	private Long duration;
	private int materialWidth;
	/**
	 * Clip length in seconds, copied from timeRange in onCreateView and used as the end of the
	 * cut.
	 */
	private int selectedRange;
	// Material view
	private View childContainerView;
	private View childFrameLayout;
	// Top and Bootom view
	private RelativeLayout recorderLayout;
	private View frameLayout;
	private View containerView;
	/**
	 * Starts from prepared_movie, so a clip recorded in an earlier visit still counts as recorded.
	 */
	private boolean recorded;
	private ViewGroup cameraFrameLayout;
	/**
	 * Rotation string set by getMovieInfo; cutVideo reads it to choose the rotate code.
	 */
	private String degree;
	private boolean isLandscape;

	/**
	 * Plays the material from a background thread and publishes percent progress; onProgressUpdate
	 * applies it to the views on the UI thread.
	 */
	private class PlayAsync extends AsyncTask<Void, Integer, Void> {

		public int delayTime = 0;
		private int current = 0;
		@Override
		protected Void doInBackground(Void... params) {
			publishProgress(0);
			try {
				if (delayTime != 0) Thread.sleep(delayTime);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} 
			childVideoView.start();
			// Before starting record, wait until it the children video play, for at most its length
			int waited = 0;
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			while(!childVideoView.isPlaying() && (waited += 100) < duration);
			// Samples the position every 500 ms. Example: current 3000 of duration 12000 publishes
			// 3000*100/12000 = 25. Any exception from the publish step is swallowed so that
			// sampling continues.
			do {
				 current = childVideoView.getCurrentPosition();
				 System.out.println("duration - "+duration+" current- "+current);
				 try {
					 publishProgress((int)(current*100/duration));
					 if (progressBar.getProgress() >= 100) break;
				 } catch (Exception e) {

				 }
				 try {
					 Thread.sleep(500);
				 } catch (InterruptedException e1) {
					 e1.printStackTrace();
				 }
			 }
			 while (childVideoView.isPlaying());
			 // After playback stops, the full length and 100 are published so that the bar and the
			 // label end at the material's length.
			 current = duration.intValue();
			 publishProgress(100);
			 return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			System.out.println(values[0]);
			progressBar.setProgress(values[0]);
			// current/1000 is integer division, so the value is already truncated before rounding;
			// 2900 ms shows as 2'.
			int cur_time = Math.round(current/1000);
			current_duration_textview.setText(cur_time+"'");
		}
	}

	public RecordMovieFragment() {}

	private Handler mHandler = new Handler();
	//This BroadcastReceiver waits for the "EditMovieNext" broadcast
	//When clicking on next button, the movie will be cropped in the seleted time range
	private BroadcastReceiver mMessageReceiver01 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {   	      

			// With a take in progress or no clip, a toast is shown and Next is re-enabled. With a
			// clip that has already been processed, the fragment goes straight to the confirm
			// screen.
			if (isRecording) {
				Toast.makeText(getActivity(), R.string.error_no_movie, 3).show();
				((EditMovieActivity)getActivity()).enableNext();
			} else if (recorded) {
				//When edited_movie = true, the movie is already processed
				//Just change to ConfirmAll fragment
				if (SyteLioApplication.getInstance().edited_movie) {		
					((EditMovieActivity)getActivity()).changeToConfirmAll();
				}
				//Else, cutting video will be run
				else {
					// getMovieInfo must run first, because cutVideo reads the degree and
					// isLandscape values that it sets.
					String src_path = SyteLioApplication.getInstance().movie_src_path;
					getMovieInfo(src_path);	
					cutVideo(src_path);
				} 
			} else {
				Toast.makeText(getActivity(), R.string.error_no_movie, 3).show();
				((EditMovieActivity)getActivity()).enableNext();
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.record_movie_fragment, null);
		// The recorder writes here, and the Next handler reads the same path back for metadata and
		// cutting.
		SyteLioApplication.getInstance().movie_src_path = getActivity().getCacheDir() + "/record.mp4";
		selectedRange  = SyteLioApplication.getInstance().timeRange;
		// Initialize the view who contain the camera view
		cameraFrameLayout = (ViewGroup) view.findViewById(R.id.cameraFrameLayout);
		// Initialize btnTakeFilm
		btnTakeFilm = (Button) view.findViewById(R.id.btnTakeFilm);
		btnTakeFilm.setOnClickListener(this);
		// Initialize btnChangeCamera and btnDelay
		btnChangeCamera 	= (Button) view.findViewById(R.id.btnChangeCamera);
		btnChangeCamera.setOnClickListener(this);
		btnDelay 			= (Button) view.findViewById(R.id.btnDelayBeforeStartRecord);
		btnDelay.setOnClickListener(this);
		timerCounterLayout = (FrameLayout) view.findViewById(R.id.timerCounterLayout);
		timerCounterImageView = (ImageView) view.findViewById(R.id.timerCounterImageView);
		timerCounterAnimation = (AnimationDrawable) timerCounterImageView.getDrawable();
		current_duration_textview = (TextView) view.findViewById(R.id.current_duration_textview);
		// Initialize movie container layout and image to draw the bottom and top of video
		recorderLayout 		= (RelativeLayout) view.findViewById(R.id.recorderLayout);
		frameLayout			= view.findViewById(R.id.frameLayout);
		containerView 		= view.findViewById(R.id.container);
		btnMute				= (ImageButton) view.findViewById(R.id.btnMute);
		btnMute.setOnClickListener(this);
		//Init the imageview who contain the tranparent image 
		imgMaterial = (ImageView) view.findViewById(R.id.imgMaterial);
		//Initialize surface for the children VideoView
		childVideoView = (VideoView) view.findViewById(R.id.childVideoView);
		childContainerView = view.findViewById(R.id.childContainer);
		childFrameLayout = view.findViewById(R.id.childFrameLayout);
		progressBar =(ProgressBar) view.findViewById(R.id.Progressbar);
		// Find the screen size
		getScreenSize();

		// These sizing calls read screenWidth, so getScreenSize must run before them.
		intiRecordView();
		initBtnMute();
		initHeader();

		materialWidth = (int) getResources().getDimension(R.dimen.material_small_frame);
		materialPath = SyteLioApplication.getInstance().material_dest_path;

		isRecording = false;	
		needDelay = true;
		// recorded is set after the fragment's views are bound, so the button text can change to
		// take again.
		recorded = SyteLioApplication.getInstance().prepared_movie;
		if (recorded) btnTakeFilm.setText(R.string.take_film_again);
		// Initialize Camera
		initPreviewSurface();
		// initChildVideoView sets duration, which PlayAsync needs before any take starts.
		initVideoView();
		// Initalize the material
		initChildVideoView(materialPath);
		initImgMaterial();
		return view;
	}
	
	public void initHeader() {
		((EditMovieActivity)getActivity()).setHeader(R.string.record_new_video, R.string.next, true);
	}
	
	/**
	 * Stores the display size in pixels. Only screenWidth is used below, as the side of every
	 * square view.
	 */
	private void getScreenSize() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();	
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}
	
	private void initBtnMute() {
		// The button side is one eighth of the width, placed 10 px from the left and bottom of the
		// square. For width 1080: side 135, top margin 935, bottom edge at 1070.
		int btnMuteSize = screenWidth/8;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnMute.getLayoutParams();
		params.setMargins(10, screenWidth - btnMuteSize - 10 , 0, 0);
		params.height = btnMuteSize;
		params.width = btnMuteSize;
		btnMute.setLayoutParams(params);
		btnMute.requestLayout();
	}
	
	private void initImgMaterial() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgMaterial.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		// The overlay covers the whole square preview area.
		params.height = screenWidth;
		params.width = screenWidth;
		imgMaterial.setLayoutParams(params);
		extractImage(SyteLioApplication.getInstance().material_dest_path);
	}
	
	public void extractImage(String filepath){
		VideoMixer vm = new VideoMixer(getActivity());
		// The complete callback decodes image-001.png from the cache thumbnail folder on the main
		// thread, whatever the exit code; if the file is missing, decodeFile gives null and the
		// overlay shows nothing.
		vm.extractImagesFromVideo(filepath, (float) 1.0, "thumbnail", false, true, false, new VideoMixer.Callback() {
			@Override
			public void run(String message) {

			}
			@Override
			public void complete(int exitCode) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Bitmap image = BitmapFactory.decodeFile(getActivity().getCacheDir() + "/thumbnail/image-001.png");
						imgMaterial.setImageBitmap(image);
						imgMaterial.requestLayout();
						// A zero-duration animation from 0.3 to 0.3 with fillAfter keeps the
						// overlay at 30% opacity.
						AlphaAnimation alpha = new AlphaAnimation((float)0.3, (float)0.3);
					     alpha.setDuration(0); // Make animation instant
					     alpha.setFillAfter(true); // Tell it to persist after the animation ends
					     // And then on your imageview
					     imgMaterial.startAnimation(alpha);
					}	
				});
			}
		});
		
	}

	/**
	 * Sets the recorder and frame layouts to a height equal to the screen width, making the
	 * recording area square.
	 */
	private void intiRecordView() {
		// Set the height of recorderLayout
		ViewGroup.LayoutParams params =recorderLayout.getLayoutParams();
		params.height = screenWidth;
		recorderLayout.setLayoutParams(params);
		// Set the height of frameLayout
		params =frameLayout.getLayoutParams();
		params.height = screenWidth;
		frameLayout.setLayoutParams(params);
	}

	public void initVideoView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		frameLayout.setLayoutParams(params);
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) containerView.getLayoutParams();
		params1.width = screenWidth;
		params1.height = screenWidth;
		containerView.setLayoutParams(params1);
	}
	
	@SuppressLint("NewApi")
	public void  initChildVideoView(String filepath){
		// Reads the material's size, rotation and length. A 90 or 270 rotation swaps width and
		// height, so a 1280x720 file rotated 90 is sized as 720x1280. Missing size or length
		// metadata makes the parse calls throw.
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		String h_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String w_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String degree = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		int h = Integer.parseInt(h_str);
		int w = Integer.parseInt(w_str);
		if (degree != null) {
			if (degree.equalsIgnoreCase("90") || degree.equalsIgnoreCase("270")) {
				h = Integer.parseInt(w_str);
				w = Integer.parseInt(h_str);
			}
		}
		CommonFunction.resizeChildVideoView(w, h, screenWidth, materialWidth, childFrameLayout, childContainerView, childVideoView);
		childVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{    
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// The player is kept only after preparation; until then setSoundButton cannot set
				// the material volume.
				childMediaPlayer  = mp;
			}
		});
		Uri uri = Uri.parse(filepath);   
		childVideoView.setVideoURI(uri);
		// Shows a frame 10 ms in; onResume and startVideoRecord seek there again so each take
		// restarts the material.
		childVideoView.seekTo(10);
		childVideoView.setZOrderMediaOverlay(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		mPreview.onResume();
		if (childVideoView.isPlaying()) childVideoView.pause();
		childVideoView.seekTo(10);
		//Register BroadcastReceiver 01
		IntentFilter mFilter02 = new IntentFilter("EditMovieNext");
		getActivity().registerReceiver(mMessageReceiver01, mFilter02);
	}
	
	@Override 
	public void onPause() 
	{ 
		super.onPause(); 
		mPreview.onPause();
		getActivity().unregisterReceiver(mMessageReceiver01);
	}	

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A countdown or take still pending would run on the left screen; onCreateView starts anew.
		handler.removeCallbacksAndMessages(null);
	}
	
	//Get informations of the source movie
	public void getMovieInfo(String filepath) {
		// Unlike initChildVideoView, a missing rotation is taken to mean a portrait camera: 270
		// for camera id 1, otherwise 90, with the sides swapped. Example: 640x480 from camera 0
		// gives degree 90, w=480, h=640, so isLandscape is false.
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		
		String h_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String w_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		degree = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		int h = Integer.parseInt(h_str);
		int w = Integer.parseInt(w_str);
		if (degree != null) {
			if (degree.equalsIgnoreCase("90") || degree.equalsIgnoreCase("270")) {
				h = Integer.parseInt(w_str);
				w = Integer.parseInt(h_str);
			}
		} else {
			if (mPreview.getCurrentCameraId() == 1) degree = "270";
			else degree = "90";
			h = Integer.parseInt(w_str);
			w = Integer.parseInt(h_str);
		}
		if (w > h) isLandscape = true;
		else isLandscape = false;
	}
	
	//Cutting the video in the selected range
	public void cutVideo(String filepath) {
		// Maps rotation 90 to 1 and 270 to 3, otherwise -1, then cuts from 0 to selectedRange
		// seconds into movie_dest_path. The loading view shown here is hidden in extractAudio's
		// callback.
		VideoMixer vm = new VideoMixer(getActivity());
		String destPath = SyteLioApplication.getInstance().movie_dest_path;
		int rotate = -1;
		if (degree.equalsIgnoreCase("90")) rotate = 1;
		if (degree.equalsIgnoreCase("270")) rotate = 3;
		LoadingView.showLoading(getActivity(), getString(R.string.cut_compress_video));
		vm.cutVideo(filepath,0,selectedRange,destPath, rotate, isLandscape,new VideoMixer.Callback() {
			@Override
			public void run(String message) {
			}
			@Override
			public void complete(int exitCode) {
				// Audio extraction only starts once the cut file at movie_dest_path is written. A
				// failed cut stays on this screen.
				if (exitCode == 0) extractAudio();
				else ((EditMovieActivity)getActivity()).cutFailed();
			}	
		});
	}
	
	//Extract audio from the movie file
	public void extractAudio() {
		VideoMixer vm = new VideoMixer(getActivity());
		String videoPath  = SyteLioApplication.getInstance().movie_dest_path;
		String destPath = SyteLioApplication.getInstance().movie_audio_dest_path;
		// The exit code is not checked. Completion hides the loading view and sets edited_movie,
		// so a later Next skips reprocessing.
		vm.extractAudioFromVideo(videoPath,selectedRange, destPath,new VideoMixer.Callback() {
			@Override
			public void run(String message) {
				
			}
			@Override
			public void complete(int exitCode) {
				LoadingView.hideLoading();
				SyteLioApplication.getInstance().edited_movie = true;
				((EditMovieActivity)getActivity()).changeToConfirmAll();
			}

		});
	}

	
	public void initPreviewSurface() {
		mPreview = new CameraPreview(getActivity(), SyteLioApplication.getInstance().movie_src_path);
		// Scales the preview height by the video's aspect ratio and centres it vertically with a
		// negative margin. For 640x480 on a 1080 screen: h=1440 and top margin -180, which crops
		// equally above and below the square.
		int h = mPreview.videoWidth * screenWidth/mPreview.videoHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, h);
		params.setMargins(0, - (h - screenWidth)/2, 0, 0);
		mPreview.setLayoutParams(params);
		mPreview.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			}
		});
		cameraFrameLayout.addView(mPreview);
	}
	
	/**
	 * The icon follows have_movie_sound, while the material volume follows have_material_sound.
	 */
	private void setSoundButton() {
		if (SyteLioApplication.getInstance().have_movie_sound) btnMute.setImageResource(R.drawable.sound_open);
		else btnMute.setImageResource(R.drawable.mute);
		if (childMediaPlayer == null) return;
		if (SyteLioApplication.getInstance().have_material_sound) {
			childMediaPlayer.setVolume((float)1.0, (float)1.0);
		}
		else {
			childMediaPlayer.setVolume((float)0.0, (float)0.0);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btnTakeFilm){
			//Take a video normal
			if (!isRecording) {
				// A new take clears edited_movie so that the next Next cuts the fresh clip again.
				SyteLioApplication.getInstance().edited_movie = false;
				isRecording = true;
				//Handle the delay: If need dekay, a counter count from 5->0, then start the record
				if (needDelay) {
					startTimerCounterAnimation();
				} else {
					// Without a delay, the recorder is restarted here; with a delay,
					// startTimerCounterAnimation restarts it when the countdown begins.
					mPreview.restartRecord();
					startVideoRecord(100);
				}
				Drawable img = getActivity().getResources().getDrawable(R.drawable.take_film_disable);
				btnTakeFilm.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
				btnTakeFilm.setText("");
			}

		} else if (v == btnChangeCamera) {	
			mPreview.switchCamera();
			// Switching cameras can change the video size, so the preview height and margin are
			// recomputed with the same formula as in initPreviewSurface.
			int h = mPreview.videoWidth * screenWidth/mPreview.videoHeight;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, h);
			params.setMargins(0, - (h - screenWidth)/2, 0, 0);
			mPreview.setLayoutParams(params);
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
			SyteLioApplication.getInstance().have_movie_sound = !SyteLioApplication.getInstance().have_movie_sound;
			setSoundButton();
		}
	}

	// Start recording with the material playing, and stop after the selected time range
	private void startVideoRecord(int delayTime) {
		// Play video
		setSoundButton();
		// The recorder starts before PlayAsync, which waits 100 ms before playing the material.
		// The stop Runnable fires after timeRange*1000+500 ms, for example 15500 ms for 15, and
		// reads timeRange again rather than selectedRange.
		mPreview.startRecord();
		childVideoView.seekTo(10);
		PlayAsync p = new PlayAsync();
		p.delayTime = delayTime;
		p.execute();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPreview.stopRecord();        // stop the recording
				isRecording = false;
				Drawable img = getActivity().getResources().getDrawable(R.drawable.take_film);
				btnTakeFilm.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
				btnTakeFilm.setText(R.string.take_film_again);
				// Marks a clip as available so that the Next receiver will process it.
				recorded = true;
			}
		}, SyteLioApplication.getInstance().timeRange * 1000 + 500);
	}

	/**
	 * Shows the countdown animation and restarts the recorder, then after delayTime (5000 ms)
	 * hides the countdown and starts the take.
	 */
	private void startTimerCounterAnimation() {
		timerCounterLayout.setVisibility(View.VISIBLE);
		timerCounterAnimation.start();
		mPreview.restartRecord();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				timerCounterAnimation.stop();
				timerCounterLayout.setVisibility(View.INVISIBLE);
				startVideoRecord(100);
			}
		}, delayTime);
	}

}

/*
 * Lets the user choose a window of selectedRange whole seconds from the source movie and then cut
 * that window out. onCreate reads the movie's duration and rotation and starts the background
 * material in childVideoView. It then asks VideoMixer to convert the source into a cache file. On
 * success, handler calls setVideo: the converted movie loads into videoView, and one frame per
 * second is extracted and re-saved. refreshClipList then builds a thumbnail strip whose shaded
 * overlays follow the dragged start second. Next runs cutVideo and then extractAudio before
 * opening ConfirmAllActivity. Paths, the range and the sound flag are shared through
 * SyteLioApplication fields.
 */
package com.sytelio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sytelio.customview.LoadingView;
import com.sytelio.tool.BitmapTool;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.IoUtils;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.Utils;
import com.sytelio.tool.VideoMixer;
import com.sprylab.android.widget.TextureVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * cut movie by add green screen
 */
public class CutBgMovieActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	public static final String TAG = CutBgMovieActivity.class.getSimpleName();
	private VideoView videoView;
	private TextureVideoView childVideoView;
	private RelativeLayout gridLayout;
	private ConstrainedDragAndDropView dndView;
	private TextView txtTitle;
	private ImageButton btnBack;
	private Button btnNext;
	/**
	 * Path of the background material video, taken from the application in onCreate and shown in
	 * childVideoView.
	 */
	public String materialPath;
	private ImageButton btnPlay, btnMute;
	private TextView txtTime;
	private TextView txt_sound;
	private ArrayList<ViewHolder> gridList;
	/**
	 * Source length in milliseconds from the metadata; it stays 0 if reading fails, which leaves
	 * one drop target and an empty strip.
	 */
	private long duration;
	/**
	 * Length in whole seconds: first duration / 1000, truncated (7800 ms gives 7), then raised by
	 * initGridView to one past the last second whose frame image exists.
	 */
	private int maxFrame;
	public boolean isPlaying = false;

	/**
	 * Start second of the selection; cutVideo and PlayAsync both read it.
	 */
	private int selectedIndex = 0;
	/**
	 * Selection length in seconds; the default is replaced by the application's timeRange in
	 * onCreate.
	 */
	private int selectedRange = 5;
	private ProgressBar progressBar;
	/**
	 * Created with the activity, so posts from the frame extraction callback run refreshClipList
	 * on the activity's thread.
	 */
	private Handler mHandler = new Handler();
	private MediaPlayer mediaPlayer, childMediaPlayer;
	private View frameLayout;

	/**
	 * Restores the idle play button state; handed to PlayAsync together with handler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};
	/**
	 * Message code sent when conversion succeeds, so that setVideo runs on handler's thread rather
	 * than on the thread that calls the mixer callback.
	 */
	private static final int CHANGE_VIDEO = 16;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_VIDEO) {
				setVideo();
			}
		};
	};

	/**
	 * Intent extra "deleteFile", default false; when true, the source movie is deleted after a
	 * successful conversion.
	 */
	private boolean isDeleteFile;
	/**
	 * Cache path of the converted movie; set only in the conversion callback.
	 */
	public String moviePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_movie_bg);
		SyteLioApplication.getInstance().changeLanguage(
				SyteLioApplication.currentLanguage);
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
				"Go to page", "Cut Movie", "");
		
		isDeleteFile = getIntent().getBooleanExtra("deleteFile", false);
		// get material path
		materialPath = SyteLioApplication.getInstance().material_dest_path;
		// get cut material time length
		selectedRange = SyteLioApplication.getInstance().timeRange;
		// init view
		initHeader();
		// The screen width sizes both the preview frame and the play button.
		int screenWidth = Utils.getScreenWidth();
		initView(screenWidth);
		initBtnPlay(screenWidth);
		btnPlay.setOnClickListener(this);
		btnMute.setOnClickListener(this);
		// show backgrounp video
		initChildVideoView(materialPath);

		// Must run before the next two steps, because it sets duration for the drop targets and
		// maxFrame and degree for changeCameraVideo.
		initMetaRetriever(screenWidth);
		// init scroll movie
		initConstrainedDragAndDropView(duration);
		// The loading view stays up until a conversion failure or refreshClipList hides it.
		LoadingView.showLoading(CutBgMovieActivity.this,
				getString(R.string.get_video_info));
		changeCameraVideo(SyteLioApplication.getInstance().movie_src_path);

	}

	/**
	 * Replaces the action bar with a custom header whose back and next buttons route to onClick.
	 */
	public void initHeader() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		View actionbarView = getLayoutInflater().inflate(
				R.layout.actionbar_edit_header, null);
		txtTitle = (TextView) actionbarView.findViewById(R.id.actionBarTitle);
		btnBack = (ImageButton) actionbarView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnNext = (Button) actionbarView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		txtTitle.setText(R.string.cut_material);
		btnNext.setText(R.string.next);
		btnNext.setVisibility(View.VISIBLE);
		getSupportActionBar().setCustomView(actionbarView);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		if (btnBack == view) {
			finish();
		} else if (btnNext == view) {
			onNext();
		} else if (view == btnPlay) {
			// Applies the current mute setting to both players before playback starts or stops.
			setSoundButton();
			if (isPlaying) {
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
				childVideoView.pause();
			} else {
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				// The window is converted to milliseconds: selectedIndex 3 with range 5 plays from
				// 3000 to 8000.
				PlayAsync playAsync = new PlayAsync(handler, runnable, btnPlay,
						videoView, childVideoView, progressBar,
						selectedIndex * 1000,
						(selectedIndex + selectedRange)
								* 1000, duration,
						mediaPlayer);
				playAsync.execute();
			}
		} else if (view == btnMute) {
			// Flips the app-wide sound flag; extractAudio can later force it to false.
			SyteLioApplication.getInstance().have_movie_sound = !SyteLioApplication
					.getInstance().have_movie_sound;
			setSoundButton();
		}
	}

	public void onNext() {
		// moviePath stays null until the conversion succeeds; there is nothing to cut before that.
		if (moviePath != null)
			cutVideo(moviePath);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pauses both players and seeks them to 10 ms, so a still frame shows when the screen
		// returns.
		if (videoView.isPlaying()) {
			videoView.pause();
			childVideoView.pause();
		}
		videoView.seekTo(10);
		childVideoView.seekTo(10);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause: ");
	}

	private void initBtnPlay(int size) {
		// One eighth of the screen width, e.g. 1080 px gives a 135 px square button.
		int btnSize = size / 8;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnPlay
				.getLayoutParams();
		params.height = btnSize;
		params.width = btnSize;
		btnPlay.setLayoutParams(params);
	}

	private void initConstrainedDragAndDropView(long duration) {
		dndView = (ConstrainedDragAndDropView) findViewById(R.id.dragLayout);
		dndView.setDragHandle(findViewById(R.id.imgDrag));
		dndView.setAllowVerticalDrag(false);

		int gridWidth = (int) getResources().getDimension(
				R.dimen.clip_grid_width);
		int clip_offset = (int) getResources().getDimension(R.dimen.clip_offset);
		// One target per second, endpoint included: 7800 ms gives i = 0..7, eight targets. With
		// gridWidth 100 and clip_offset 20, target 2 sits at x = 200 - 50 + 20 = 170.
		for (int i = 0; i <= duration / 1000L; i++) {
			dndView.addDropTarget(new Point(gridWidth * i - (gridWidth / 2)
					+ clip_offset, 0));
		}
		int w = (int) getResources().getDimension(R.dimen.clip_grid_width);
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());
		// Each drop target is one strip cell wide and 20 dp tall.
		dndView.targetWidth = w;
		dndView.targetHeight = h;
		dndView.setDropListener(new ConstrainedDragAndDropView.DropListener() {
			@Override
			public void onDrop(int dropIndex, Point lastInDropTarget) {
				Log.d(TAG, "onDrop: dropIndex=" + dropIndex);
				// The drop index is taken directly as the start second.
				setStartFrame(dropIndex);
			}
		});
	}

	private void initView(int screenWidth) {
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnMute = (ImageButton) findViewById(R.id.btnMute);
		txt_sound = (TextView) findViewById(R.id.txt_sound);
		videoView = (VideoView) findViewById(R.id.videoView);
		frameLayout = findViewById(R.id.frameLayout);
		// The preview frame is made as tall as the screen is wide.
		frameLayout.getLayoutParams().height = screenWidth;
		childVideoView = (TextureVideoView) findViewById(R.id.childVideoView);
		gridLayout = (RelativeLayout) findViewById(R.id.gridLayout);
		progressBar = (ProgressBar) findViewById(R.id.Progressbar);
		txtTime = (TextView) findViewById(R.id.txtTime);
		// Shows the range with a trailing apostrophe, e.g. 5'.
		txtTime.setText(selectedRange + "'");
	}

	/**
	 * Rotation string from the metadata, or "0" when the key is absent; it stays null if reading
	 * throws.
	 */
	private String degree;
	private void changeCameraVideo(final String filepath) {
		VideoMixer videoMixer = new VideoMixer(this);
		// Fixed cache file, so each conversion overwrites the previous one.
		final String destPath = SyteLioApplication.getInstance().getCacheDir()
				+ "/background_front_Bg.mp4";
		Log.d(TAG, "changeCameraVideo : destPath==" + destPath);
		VideoMixer.Callback callback = new VideoMixer.Callback() {

			@Override
			public void run(String result) {

			}

			@Override
			public void complete(int result) {
				// A result of 0 means success; any other value hides loading and shows the error
				// toast.
				if (result == 0) {
					if (isDeleteFile) {
						File file = new File(filepath);
						if (file.exists()) {
							file.delete();
						}
					}
					// moviePath is set only when the conversion succeeds. Until then onNext does
					// nothing.
					moviePath = destPath;
					handler.sendEmptyMessage(CHANGE_VIDEO);
				} else {
					LoadingView.hideLoading();
					Toast.makeText(CutBgMovieActivity.this,
							getString(R.string.error_network_title),
							Toast.LENGTH_LONG).show();
				}
			}
		};

		// map the video rotation to the mixer's operation code
		int operation = -1;
		if ("90".equalsIgnoreCase(degree)) {
			operation = 1;
		}
		if ("270".equalsIgnoreCase(degree)) {
			operation = 3;
		}

		// Camera id 1 passes true to the mixer, other ids pass false; the range runs from second 0
		// to maxFrame.
		if (SyteLioApplication.getInstance().cameraId == 1) {
			videoMixer.changeCameraVideo(filepath, 0, maxFrame, destPath, operation, true, callback);
		} else {
			videoMixer.changeCameraVideo(filepath, 0, maxFrame, destPath, operation, false, callback);
		}
		

	}

	/**
	 * Runs once moviePath is set and feeds the converted movie to both the player and the frame
	 * extraction.
	 */
	private void setVideo() {
		Log.d(TAG, "setVideo: videoPath=" + moviePath);
		initVideoView(moviePath);
		extractImage(moviePath);
	}

	/**
	 * set start frame
	 * 
	 * @param frame
	 *            start frame
	 */
	public void setStartFrame(int frame) {
		// boundary processing
		if (frame > maxFrame - selectedRange) {
			frame = maxFrame - selectedRange;
			if (frame < 0) {
				frame = 0;
			}
			dndView.setDragTarget(frame);
		}
		selectedIndex = frame;
		// Updates overlays so the newly selected seconds are unshaded.
		refreshGridView();

	}

	@SuppressLint("NewApi")
	public void initVideoView(String videoPath) {
		// Keeps the prepared player for setSoundButton, which skips it while it is still null.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer = mp;
			}
		});
		try {
			Uri uri = Uri
					.parse(videoPath);
			videoView.setVideoURI(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Seeks 10 ms in, so an opening frame shows before playback.
		videoView.seekTo(10);
	}

	/**
	 * Opens the source movie at movie_src_path; this must run before anything that reads duration,
	 * maxFrame or degree.
	 */
	private void initMetaRetriever(int size) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriever.setDataSource(this,
					Uri.parse(SyteLioApplication.getInstance().movie_src_path));

			degree = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			String dur = mediaMetadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing duration makes parseLong throw, so the catch leaves duration and maxFrame
			// at 0 and skips the degree default below.
			duration = Long.parseLong(dur);
			Log.d(TAG, "initVideoView: duration==" + duration);
			// Truncates to whole seconds: 7800 ms gives 7.
			maxFrame = (int) (duration / 1000L);
			if (degree == null) {
				degree = "0";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Release runs even when reading fails; an exception it throws is logged and not
			// passed on.
			try {
				// Release runs even when reading fails. An exception it throws is logged and
				// not passed on.
				mediaMetadataRetriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void initChildVideoView(String videoPath) {
		childVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				childMediaPlayer = mp;
			}
		});
		Uri uri = Uri
				.parse(videoPath);
		try {
			childVideoView.setVideoURI(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		childVideoView.seekTo(10);
	}

	/**
	 * For each second i below duration / 1000, looks for frame file i + 1 (second 0 reads
	 * image-001.png). Each found file becomes a cell placed at i * gridWidth and is added to
	 * gridList in the same order.
	 */
	private void initGridView() {

		gridList = new ArrayList<ViewHolder>();
		int gridWidth = (int) getResources().getDimension(
				R.dimen.clip_grid_width);
		for (int i = 0; i < duration / 1000L; i++) {
			String filePath = String.format(getCacheDir()
					+ "/movie_buffer/image-%03d.png", i + 1);
			File imageFile = new File(filePath);
			if (imageFile.exists()) {
				maxFrame = i + 1;
				ViewHolder holder = new ViewHolder();

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.clip_gridview_cell, null);

				holder.imageView = (ImageView) v.findViewById(R.id.imgClip);
				holder.overlay = v.findViewById(R.id.overlay);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				Uri uri = Uri.fromFile(imageFile);
				holder.imageView.setImageURI(uri);
				// A cell is unshaded when its second lies in [selectedIndex, selectedIndex +
				// selectedRange); with start 2 and range 5, seconds 2 to 6 are clear.
				if (selectedIndex <= i && selectedIndex + selectedRange > i) {
					holder.overlay.setVisibility(View.INVISIBLE);
				} else {
					holder.overlay.setVisibility(View.VISIBLE);
				}

				android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = i * gridWidth;
				v.setLayoutParams(layoutParams);
				gridLayout.addView(v);
				gridList.add(holder);
			}
		}
	}

	/**
	 * Syncs the icon, label and both players' volume to the app-wide sound flag; players not yet
	 * prepared are skipped.
	 */
	private void setSoundButton() {
		Log.d("Tests", "setSoundButton: ");
		if (SyteLioApplication.getInstance().have_movie_sound) {
			btnMute.setImageResource(R.drawable.record_sound_on);
			txt_sound.setText(getResources().getString(R.string.open_sound));
			if (mediaPlayer != null)
				mediaPlayer.setVolume(1, 1);
			if (childMediaPlayer != null)
				childMediaPlayer.setVolume(1, 1);
		} else {
			btnMute.setImageResource(R.drawable.record_sound_off);
			txt_sound.setText(getResources().getString(R.string.close_sound));
			if (mediaPlayer != null)
				mediaPlayer.setVolume(0, 0);
			if (childMediaPlayer != null)
				childMediaPlayer.setVolume(0, 0);
		}
		Log.d(TAG, "setSoundButton: have_movie_sound=="
				+ SyteLioApplication.getInstance().have_movie_sound);
	}

	/**
	 * Holds a strip cell's thumbnail and the overlay that shades it when it is outside the
	 * selection.
	 */
	class ViewHolder {
		public ImageView imageView;
		public View overlay;
	}

	/**
	 * Reapplies the selection rule of initGridView to every held cell; gridList must already be
	 * built by initGridView.
	 */
	void refreshGridView() {
		for (int i = 0; i < gridList.size(); i++) {
			ViewHolder holder = gridList.get(i);
			if (selectedIndex <= i && selectedIndex + selectedRange > i) {
				holder.overlay.setVisibility(View.INVISIBLE);
			} else {
				holder.overlay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns no more bytes, then closes both streams.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * get file from raw resource
	 * 
	 * @param uri
	 * @param desPath
	 * @return file
	 */
	private File getFileFromRawResource(Uri uri, String desPath) {
		// Only URIs containing "/raw/" are handled. The last path segment is looked up by
		// reflection as a field of R.raw, and that resource is copied to desPath. Any other URI or
		// any caught error returns null.
		if (uri.toString().contains("/raw/")) {
			String[] splits = uri.toString().split("/");
			String fileName = splits[splits.length - 1];
			try {
				Field field = R.raw.class.getDeclaredField(fileName);
				field.setAccessible(true);
				int resourceId = (Integer) field.get(new R.raw());
				InputStream in = getResources().openRawResource(resourceId);
				OutputStream out = new FileOutputStream(desPath);

				IoUtils.copy(in, out);

				out.close();

				return new File(desPath);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				Log.e(TAG, "NoSuchFieldException in getFileFromRawResource()");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e(TAG, "IllegalAccessException in getFileFromRawResource()");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "FileNotFoundException in getFileFromRawResource()");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "IOException in getFileFromRawResource()");
			}
		}
		return null;
	}

	/**
	 * cut background movie
	 * 
	 * @param videoPath
	 *            background movie path
	 */
	public void cutVideo(String videoPath) {
		// Cuts selectedRange seconds starting at selectedIndex from the converted movie into
		// movie_dest_path.
		VideoMixer videoMixer = new VideoMixer(this);
		String desPath = SyteLioApplication.getInstance().movie_dest_path;
		LoadingView.showLoading(CutBgMovieActivity.this,
				getString(R.string.cut_compress_video));
		videoMixer.cutVideo(videoPath, selectedIndex, selectedRange, desPath,
				new VideoMixer.Callback() {

					@Override
					public void run(String result) {

					}

					@Override
					public void complete(int result) {
						// The audio step runs only after a successful cut; a failed one is reported
						// like a failed conversion and the screen stays.
						if (result == 0) {
							extractAudio();
						} else {
							LoadingView.hideLoading();
							Toast.makeText(CutBgMovieActivity.this,
									getString(R.string.error_network_title),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * extract audio from background video
	 */
	public void extractAudio() {
		// Reads the cut movie at movie_dest_path and writes its audio to movie_audio_dest_path.
		VideoMixer videoMixer = new VideoMixer(this);
		String src = SyteLioApplication.getInstance().movie_dest_path;
		String des = SyteLioApplication.getInstance().movie_audio_dest_path;
		videoMixer.extractAudioFromVideo(src, selectedRange, des,
				new VideoMixer.Callback() {
					@Override
					public void complete(int result) {
						// A failed extraction only turns sound off; the flow still continues to
						// ConfirmAllActivity.
						if (result != 0) {
							SyteLioApplication.getInstance().have_movie_sound = false;
						}
						LoadingView.hideLoading();
						Log.d(TAG, "complete: ");
						Intent intent = new Intent(CutBgMovieActivity.this,
								ConfirmAllActivity.class);
						startActivity(intent);
					}

					@Override
					public void run(String result) {
					}
				});
	}

	/**
	 * extract image from background video
	 * 
	 * @param movieUrl
	 */
	private void extractImage(String movieUrl) {
		VideoMixer videoMixer = new VideoMixer(this);
		// Frames go to the movie_buffer folder, where resizeImage and initGridView later read them
		// as image-%03d.png under the cache directory.
		videoMixer.extractImagesFromVideo(movieUrl, 1.0F, "movie_buffer", false,
				false, true, new VideoMixer.Callback() {
					@Override
					public void complete(int result) {
						// The result code is not checked. Frames are re-saved on the callback's
						// thread, and the strip is then built through mHandler.
						resizeImage();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								refreshClipList();

							}
						});
					}

					@Override
					public void run(String arg0) {

					}
				});
	}

	/**
	 * re-save the extracted frame images through BitmapTool
	 */
	public void resizeImage() {
		// Walks image-001.png, image-002.png and so on, stopping at the first file that fails to
		// decode, so a gap ends the pass. Each bitmap is re-saved through BitmapTool and recycled.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		int i = 0;
		while (true) {
			String filePath = String.format(getCacheDir()
					+ "/movie_buffer/image-%03d.png", ++i);
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			if (bitmap == null) {
				break;
			}
			BitmapTool.saveBitmap(bitmap, filePath);
			bitmap.recycle();
		}
	}

	/**
	 * refresh view
	 */
	private void refreshClipList() {
		// Builds the strip, which also settles maxFrame, before the length check below.
		initGridView();
		LoadingView.hideLoading();
		Log.d(TAG, "refreshClipList:maxFrame==" + maxFrame);
		Log.d(TAG,
				"refreshClipList: timeRange="
						+ SyteLioApplication.getInstance().timeRange);
		// movie shorter than the needed time range: warn user and leave
		if (maxFrame < SyteLioApplication.getInstance().timeRange) {
			Toast.makeText(CutBgMovieActivity.this, R.string.error_movie_length,
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
}

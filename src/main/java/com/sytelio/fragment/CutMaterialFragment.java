/*
 * Lets the user choose a window of whole seconds (5, 10, 15 or 20 long) from a material video and
 * cut it out. onCreateView reads the video's metadata through initVideoView, then builds a
 * thumbnail strip with one image per second, reusing cached images or first extracting and
 * resizing them through VideoMixer. A horizontal drag handle that snaps to per-second drop targets
 * sets the start second, and overlays on the strip mark what lies outside the window. An
 * "EditMovieNext" broadcast received while the fragment is resumed cuts the window, then extracts
 * its audio, then hands control back to the activity. Flags on the application singleton
 * (prepared_material, edited_material, have_material_sound) carry state between these steps and
 * across recreations of the fragment.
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
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.EditMovieActivity;
import com.sytelio.customview.ConstrainedDragAndDropView;
import com.sytelio.customview.LoadingView;
import com.sytelio.tool.BitmapTool;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.VideoMixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CutMaterialFragment extends SherlockFragment implements View.OnClickListener {
	private RelativeLayout gridLayout;
	private LinearLayout gridetableLayout;
	private ConstrainedDragAndDropView dndView;

	private ImageButton btnPlay, btnMute;
	private VideoView videoView;
	private ProgressBar progressBar;

	private boolean isPlaying = false;

	private Handler handler = new Handler();

	Handler mHandler = new Handler();

	/**
	 * Window lengths in seconds offered by the four time labels; entry i belongs to txtTime[i] and
	 * imgTime[i].
	 */
	int[] timeRange = { 5, 10, 15, 20 };
	/**
	 * selectedIndex is the window start in seconds and also the thumbnail index; thumbnail i is
	 * inside the window when selectedIndex <= i < selectedIndex + selectedRange.
	 */
	int selectedIndex = 0;
	int selectedRange = timeRange[0];

	ImageView imgDrag;
	ArrayList<ViewHolder> gridList;

	String videoPath;

	/**
	 * Whole seconds available: first duration / 1000 from initVideoView (23400 ms gives 23), then
	 * reset by initGridView to the number of consecutive cached thumbnails.
	 */
	private int maxFrame;
	private long duration;
	/**
	 * Rotation metadata kept as text and set to "0" when absent, because cutVideo compares it and
	 * resizeImage parses it as a float.
	 */
	private String degree;
	private boolean isLandscape;
	private View frameLayout, containerView;
	private int screenWidth;
	private ImageView imgTut;

	private TextView[] txtTime;
	private ImageView[] imgTime;

	/**
	 * One thumbnail cell; overlay is made visible on seconds outside the selected window.
	 */
	class ViewHolder {
		public ImageView imageView;
		public View overlay;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void refresh() {
	}

	public void initHeader() {
		((EditMovieActivity) getActivity()).setHeader(R.string.cut_material,
				R.string.next, true);
	}

	/**
	 * Seeking to 10 ms shows a frame instead of a blank view. The receiver is registered here and
	 * unregistered in onPause, so the next-step broadcast only triggers a cut while this screen is
	 * resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (videoView.isPlaying()) {
			videoView.pause();
		}
		videoView.seekTo(10);

		IntentFilter mFilter02 = new IntentFilter("EditMovieNext");
		getActivity().registerReceiver(mMessageReceiver01, mFilter02);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mMessageReceiver01);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The source path must already be on the application singleton before this view is
		// created.
		videoPath = SyteLioApplication.getInstance().material_src_path;

		View view = View.inflate(getActivity(), R.layout.cut_material_fragment, null);
		videoView = (VideoView) view.findViewById(R.id.videoView);
		btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
		btnMute = (ImageButton) view.findViewById(R.id.btnMute);
		containerView = view.findViewById(R.id.container);
		frameLayout = view.findViewById(R.id.frameLayout);
		gridLayout = (RelativeLayout) view.findViewById(R.id.gridLayout);
		gridetableLayout = (LinearLayout) view.findViewById(R.id.linearLayout_gridtableLayout);

		progressBar = (ProgressBar) view.findViewById(R.id.Progressbar);

		imgTut = (ImageView) view.findViewById(R.id.imgTut);
		imgTut.setOnClickListener(this);

		txtTime = new TextView[4];
		imgTime = new ImageView[4];

		txtTime[0] = (TextView) view.findViewById(R.id.txtTime1);
		txtTime[1] = (TextView) view.findViewById(R.id.txtTime2);
		txtTime[2] = (TextView) view.findViewById(R.id.txtTime3);
		txtTime[3] = (TextView) view.findViewById(R.id.txtTime4);

		imgTime[0] = (ImageView) view.findViewById(R.id.imgTime1);
		imgTime[1] = (ImageView) view.findViewById(R.id.imgTime2);
		imgTime[2] = (ImageView) view.findViewById(R.id.imgTime3);
		imgTime[3] = (ImageView) view.findViewById(R.id.imgTime4);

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
		btnPlay.setOnClickListener(this);
		btnMute.setOnClickListener(this);

		// screenWidth has to be known before initVideoView, which sizes the video view from it.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;

		LoadingView.showLoading(getActivity(), getString(R.string.get_video_info));
		initHeader();
		// initVideoView also fills duration, maxFrame and degree, which the drop-target loop below
		// and the thumbnail code depend on.
		initVideoView(videoPath);
		
		// prepared_material is set by refreshClipList after a successful extraction, so a
		// recreated fragment reuses the cached thumbnails instead of extracting again.
		if (SyteLioApplication.getInstance().prepared_material) {
			refreshClipList();
		} else {
			extractImage(videoPath);
		}

		//btnPlay
		int btnPlaySize = screenWidth / 8;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPlay.getLayoutParams();
		params.setMargins(screenWidth - btnPlaySize, 0, 0, 0);
		params.height = btnPlaySize;
		params.width = btnPlaySize;
		btnPlay.setLayoutParams(params);
		
		//btnMute
		int btnMuteSize = screenWidth / 8;
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btnMute.getLayoutParams();
		params1.setMargins(10, screenWidth - btnMuteSize - 10, 0, 0);
		params1.height = btnMuteSize;
		params1.width = btnMuteSize;

		btnMute.setLayoutParams(params1);

		dndView = (ConstrainedDragAndDropView) view.findViewById(R.id.dragLayout);
		dndView.setDragHandle(view.findViewById(R.id.imgDrag));
		dndView.setAllowVerticalDrag(false);

		int grid_width = (int) (getResources().getDimension(R.dimen.clip_grid_width));
		int offset = (int) getResources().getDimension(R.dimen.clip_offset);
		// Targets run from 0 to duration / 1000 inclusive, one more than there are cells; target i
		// sits half a cell left of cell i's left edge, shifted by clip_offset, so with 60 px cells
		// and no offset they are at -30, 30, 90 and so on.
		for (int i = 0; i <= duration / 1000; i++) {
			dndView.addDropTarget(new Point(grid_width * i - grid_width / 2 + offset, 0));
		}
		int targetWidth = (int) (getResources().getDimension(R.dimen.clip_grid_width));
		int targetHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		dndView.targetWidth = targetWidth;
		dndView.targetHeight = targetHeight;
		
		dndView.setDropListener(new ConstrainedDragAndDropView.DropListener() {
			@Override
			public void onDrop(int dropIndex, Point dropTarget) {
				setStartFrame(dropIndex);
			}
		});

		return view;
	}

	/**
	 * Keeps the window inside the video: with maxFrame 12 and range 10, a drop at 5 becomes 2 and
	 * the handle is moved back to 2; a video shorter than the range clamps to 0. Clearing
	 * edited_material makes the next step cut again.
	 */
	public void setStartFrame(int dropIndex){
		if (dropIndex > maxFrame - selectedRange) {
			dropIndex = maxFrame - selectedRange;
			if (dropIndex < 0)
				dropIndex = 0;
			dndView.setDragTarget(dropIndex);
		}
		SyteLioApplication.getInstance().edited_material = false;
		selectedIndex = dropIndex;
		refreshGridView();

	}
	/**
	 * mediaPlayer stays null until the video is prepared, so the onPrepared listener calls this
	 * again to apply the stored sound choice to the player.
	 */
	private void setSoundButton() {
		if (SyteLioApplication.getInstance().have_material_sound) {
			btnMute.setImageResource(R.drawable.sound_open);
			if (mediaPlayer != null)
				mediaPlayer.setVolume(1, 1);
		} else {
			btnMute.setImageResource(R.drawable.mute);
			if (mediaPlayer != null)
				mediaPlayer.setVolume(0, 0);
		}
	}

	/**
	 * When the current window has already been cut and its audio extracted, the activity moves on
	 * directly; otherwise the cut chain starts here.
	 */
	private BroadcastReceiver mMessageReceiver01 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SyteLioApplication.getInstance().edited_material) {
				((EditMovieActivity)getActivity()).changeToSelectMovie();
			} else {
				cutVideo(videoPath);
			}
		}
	};

	MediaPlayer mediaPlayer;

	@SuppressLint("NewApi")
	public void initVideoView(String filepath) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		String h_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String w_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		degree = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

		maxFrame = (int) (duration / 1000);
		try {
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		int h = Integer.parseInt(h_str);
		int w = Integer.parseInt(w_str);
		// For 90 or 270 degrees the stored width and height are swapped to get the displayed size,
		// so 1920x1080 stored at 90 degrees counts as 1080 wide by 1920 high and is portrait.
		if (null != degree) {
			if (degree.equalsIgnoreCase("90") || degree.equalsIgnoreCase("270")) {
				h = Integer.parseInt(w_str);
				w = Integer.parseInt(h_str);
			}
		} else {
			degree = "0";
		}
		if (w > h) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}

		CommonFunction.resizeVideoView(w, h, screenWidth, frameLayout, containerView, videoView);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer = mp;
				setSoundButton();
			}
		});

		Uri uri = Uri.parse(filepath);
		videoView.setVideoURI(uri);
		videoView.seekTo(10);
	}

	/**
	 * Reads image-001.png onward from the cache for each second, giving thumbnail i the file
	 * numbered i + 1; maxFrame ends as one past the last existing index. Each cell is placed
	 * absolutely at gridWidth * i so it lines up with the drop targets.
	 */
	public void initGridView() {
		gridList = new ArrayList<ViewHolder>();
		int gridWidth = (int) (getResources().getDimension(R.dimen.clip_grid_width));
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < duration / 1000; i++) {

			String filepath = String.format(getActivity().getCacheDir()
					+ "/material_buffer/image-%03d.png", i + 1);

			File file = new File(filepath);
			if (file.exists()) {
				maxFrame = i + 1;
				ViewHolder holder = new ViewHolder();
				LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View convertView = mInflater.inflate(
						R.layout.clip_gridview_cell, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imgClip);
				holder.overlay = convertView.findViewById(R.id.overlay);

				holder.imageView.setImageURI(Uri.fromFile(file));
				// Same window test as refreshGridView, so a new strip already shows the current
				// selection.
				if (selectedIndex <= i && selectedIndex + selectedRange > i) {
					holder.overlay.setVisibility(View.INVISIBLE);
				} else {
					holder.overlay.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = gridWidth * i;

				convertView.setLayoutParams(params);

				gridLayout.addView(convertView);
				gridList.add(holder);
			}
		}
	}

	/**
	 * Updates only overlay visibility on the existing cells; initGridView must have filled
	 * gridList first.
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

	@Override
	public void onClick(View v) {
		if (v == btnPlay) {
			if (isPlaying) {
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
			} else {
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				// PlayAsync is given the window in milliseconds, so start 3 with range 5 plays
				// from 3000 to 8000; runnable puts the button back to its play state when
				// PlayAsync runs it.
				new PlayAsync(handler, runnable, btnPlay, videoView,
						progressBar, selectedIndex * 1000, (selectedIndex
								+ selectedRange) * 1000, duration, mediaPlayer).execute();
			}
		} else if (v == btnMute) {
			SyteLioApplication.getInstance().have_material_sound = !SyteLioApplication.getInstance().have_material_sound;
			setSoundButton();
		} else if (v == imgTut) {
			imgTut.setVisibility(View.GONE);
		}

		// Runs on every click but only acts on the time labels. A range longer than the available
		// seconds is refused before any state changes.
		for (int i = 0; i < 4; i++) {
			if (v == txtTime[i]) {
				if (maxFrame < timeRange[i]) {
					Toast.makeText(getActivity(), R.string.error_movie_length, 3).show();
					return;
				}
				for (int j = 0; j < 4; j++) {
					imgTime[j].setVisibility(View.INVISIBLE);
				}
				SyteLioApplication.getInstance().edited_material = false;
				selectedRange = timeRange[i];
				imgTime[i].setVisibility(View.VISIBLE);

				// Re-clamps the start for the new length: with maxFrame 12 and start 5, choosing
				// 10 seconds moves the start to 2.
				setStartFrame(selectedIndex);
				refreshGridView();
			}
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};

	/**
	 * Streams the source into the destination in 1 KB chunks until read returns no more bytes.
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
	 * The rotation string is mapped to a VideoMixer code: -1 when neither 90 nor 270, 1 for 90 and
	 * 3 for 270. The loading view stays up until extractAudio finishes.
	 */
	public void cutVideo(String filepath) {

		LoadingView.showLoading(getActivity(),
				getString(R.string.cut_compress_video));

		VideoMixer vm = new VideoMixer(getActivity());
		int rotate = -1;

		if (degree.equalsIgnoreCase("90")) {
			rotate = 1;
		}
		if (degree.equalsIgnoreCase("270")) {
			rotate = 3;
		}
		String destPath = SyteLioApplication.getInstance().material_dest_path;

		vm.cutVideo(filepath, selectedIndex, selectedRange, destPath, rotate, isLandscape,
				new VideoMixer.Callback() {
					@Override
					public void run(String line) {
					}

					@Override
					public void complete(int exitCode) {
						// Audio extraction is chained after a successful cut because it reads the
						// file the cut wrote to material_dest_path. A failed cut stays on this screen.
						if (exitCode == 0) {
							extractAudio();
						} else {
							((EditMovieActivity) getActivity()).cutFailed();
						}
					}
				});
	}

	/**
	 * Reads the cut clip from material_dest_path and writes its audio to material_audio_dest_path.
	 * A failed extraction only turns sound off for the material; the flow still finishes.
	 */
	public void extractAudio() {
		VideoMixer vm = new VideoMixer(getActivity());
		String videoPath = SyteLioApplication.getInstance().material_dest_path;
		String destPath = SyteLioApplication.getInstance().material_audio_dest_path;

		vm.extractAudioFromVideo(videoPath, selectedRange, destPath,
				new VideoMixer.Callback() {
					@Override
					public void run(String line) {

					}

					@Override
					public void complete(int exitCode) {
						if(exitCode != 0){
							SyteLioApplication.getInstance().have_material_sound = false;
						} 
						LoadingView.hideLoading();
						// edited_material and timeRange record the finished cut, so a repeated
						// next broadcast skips cutting until the window changes.
						SyteLioApplication.getInstance().edited_material = true;
						SyteLioApplication.getInstance().timeRange = selectedRange;
						((EditMovieActivity)getActivity()).changeToSelectMovie();
					}
				});
	}

	/**
	 * Writes to material.mp4 in the public Downloads folder. The loading view is hidden through
	 * mHandler so that the hide runs on the thread that created the fragment.
	 */
	public void setKeyFrame(String filepath) {
		VideoMixer vm = new VideoMixer(getActivity());
		String destPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getPath()
				+ "/material.mp4";

		vm.setKeyFrame(filepath, 1, destPath, new VideoMixer.Callback() {
			@Override
			public void run(String line) {
			}

			@Override
			public void complete(int exitCode) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						LoadingView.hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Extracts frames into the material_buffer cache folder that resizeImage and initGridView
	 * read. Resizing runs in the callback itself, and only the view rebuild is posted through
	 * mHandler.
	 */
	public void extractImage(String filepath) {
		VideoMixer vm = new VideoMixer(getActivity());
		vm.extractImagesFromVideo(filepath, 1.0f, "material_buffer", false, false, true,
				new VideoMixer.Callback() {
					@Override
					public void run(String line) {
						Log.i("test", line);
					}

					@Override
					public void complete(int exitCode) {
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
	 * Walks image-001.png, image-002.png and onward until a file fails to decode. Each frame is
	 * rotated by degree, scaled to the cell width and written back over the same file, and both
	 * bitmaps are recycled.
	 */
	public void resizeImage() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		float clipWidth = getResources().getDimension(R.dimen.clip_grid_width);
		int i = 0;
		while (true) {
			String filepath = String.format(getActivity().getCacheDir()
					+ "/material_buffer/image-%03d.png", i + 1);
			Bitmap bm = BitmapFactory.decodeFile(filepath, options);
			if (null == bm)
				break;

			Bitmap dstBmp = BitmapTool.resizeBitmap(bm, clipWidth, Float.valueOf(degree));
			Log.i("bitmap size", "w:" + dstBmp.getWidth() + " h:" + dstBmp.getHeight());
			BitmapTool.saveBitmap(dstBmp, filepath);

			bm.recycle();
			dstBmp.recycle();
			i++;

		}
	}

	/**
	 * The shortest window is 5 seconds, so with fewer available seconds the user is told and sent
	 * back; only a usable video sets prepared_material.
	 */
	public void refreshClipList() {
		initGridView();
		LoadingView.hideLoading();
		if (maxFrame < timeRange[0])	{
			Toast.makeText(getActivity(), R.string.error_movie_length, 3).show();
			getActivity().onBackPressed();
		} else {
			SyteLioApplication.getInstance().prepared_material = true;
		}
	}

}

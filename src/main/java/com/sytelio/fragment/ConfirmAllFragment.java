/*
 * Shows the final preview: the made movie in a main VideoView, with the material video in a
 * smaller overlay above it. Each view is sized from its file's metadata, with width and height
 * swapped for 90° and 270° rotation. The Play button hands both views to PlayAsync, along with a
 * runnable that resets the Play icon and state. The Next broadcast, received only while the
 * fragment is resumed, and the start button both call the activity's changeToMovieMaking. Sound
 * for each player follows the shared have_movie_sound and have_material_sound flags once that
 * player is prepared.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.EditMovieActivity;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.PlayAsync;

public class ConfirmAllFragment extends SherlockFragment implements
		OnClickListener {
	/**
	 * The main video's rotation as the metadata string, set to "0" when the file has none.
	 */
	private String degree;

	/**
	 * Width of the display in pixels, measured in onCreateView before either video view is sized.
	 */
	private int screenWidth;
	private int materialWidth;
	private ImageButton btnPlay;
	private ImageButton btnStartMake;
	private ImageView imgTut;
	private Button btnSaveVideo;
	private VideoView videoView;
	private View containerView;
	private View frameLayout;
	private VideoView childVideoView;
	private View childContainerView;
	private View childFrameLayout;
	private ProgressBar progressBar;
	/**
	 * True only when the displayed width, after rotation, is strictly greater than the height; a
	 * square video counts as portrait.
	 */
	public boolean isLandscape;
	/**
	 * Null until each VideoView reports it is prepared; setSoundButton skips a null player.
	 */
	MediaPlayer mediaPlayer;
	MediaPlayer childMediaPlayer;
	ImageView imgDrag;
	/**
	 * Duration of the main video in milliseconds, taken from its metadata and passed to PlayAsync.
	 */
	private long duration;
	private TextView txtTime;
	public String moviePath;
	public String materialPath;
	public boolean isPlaying = false;
	Handler mHandler = new Handler();
	private OneButtonDialog dialog;
	/**
	 * Handed to PlayAsync together with runnable.
	 */
	private Handler handler = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void refresh() {

	}

	public void initHeader() {
		((EditMovieActivity) getActivity()).setHeader(R.string.make_movie,
				R.string.next, false);
	}

	/**
	 * Stops any playback left running and rewinds both views to 10 ms each time the fragment
	 * becomes visible again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (videoView.isPlaying() == true) {
			videoView.pause();
			childVideoView.pause();
		}
		videoView.seekTo(10);
		childVideoView.seekTo(10);
		// Registered here and unregistered in onPause, so a Next tap reaches this step only while
		// it is resumed.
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
		// The paths are read before the views are initialised, because initVideoView and
		// initChildVideoView load them.
		materialPath = SyteLioApplication.getInstance().material_dest_path;
		moviePath = SyteLioApplication.getInstance().movie_dest_path;
		View view = View.inflate(getActivity(), R.layout.confirm_all_fragment,
				null);
		btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
		btnStartMake = (ImageButton) view.findViewById(R.id.btnStartMake);
		btnSaveVideo = (Button) view.findViewById(R.id.btnSaveVideo);
		videoView = (VideoView) view.findViewById(R.id.videoView);
		containerView = view.findViewById(R.id.container);
		frameLayout = view.findViewById(R.id.frameLayout);
		childVideoView = (VideoView) view.findViewById(R.id.childVideoView);
		childContainerView = view.findViewById(R.id.childContainer);
		childFrameLayout = view.findViewById(R.id.childFrameLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.Progressbar);
		imgTut = (ImageView) view.findViewById(R.id.imgTut);
		imgTut.setOnClickListener(this);
		
		btnPlay.setOnClickListener(this);
		btnStartMake.setOnClickListener(this);
		btnSaveVideo.setOnClickListener(this);
		// Display.getSize needs a newer API level than the project minimum, hence the NewApi
		// suppression.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		materialWidth = (int) getResources().getDimension(
				R.dimen.material_small_frame);
		initVideoView(moviePath);
		initChildVideoView(materialPath);
		initHeader();
		// The button is one eighth of the screen width and is pushed to the right edge. For
		// screenWidth 1080: size 135, left margin 945.
		int btnPlaySize = screenWidth / 8;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPlay
				.getLayoutParams();
		params.setMargins(screenWidth - btnPlaySize, 0, 0, 0);
		params.height = btnPlaySize;
		params.width = btnPlaySize;
		btnPlay.setLayoutParams(params);
		return view;
	}

	/**
	 * Reacts to the activity's Next broadcast by starting movie making, the same as btnStartMake.
	 */
	private BroadcastReceiver mMessageReceiver01 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((EditMovieActivity) getActivity()).changeToMovieMaking();
		}
	};

	@SuppressLint("NewApi")
	public void initVideoView(String filepath) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		String h_str = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String w_str = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		degree = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		// Width, height and duration must all be present in the file's metadata, or parsing them
		// throws.
		duration = Long.parseLong(metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		try { metaRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
		int h = Integer.parseInt(h_str);
		int w = Integer.parseInt(w_str);
		// For example, a 1920×1080 recording with rotation 90 is shown as w 1080, h 1920, which is
		// portrait.
		if (degree != null) {
			if (degree.equalsIgnoreCase("90")
					|| degree.equalsIgnoreCase("270")) {
				h = Integer.parseInt(w_str);
				w = Integer.parseInt(h_str);
			}
		} else {
			degree = "0";
		}

		if (w > h) {
			isLandscape = true;
		} else
			isLandscape = false;

		CommonFunction.resizeVideoView(w, h, screenWidth, frameLayout,
				containerView, videoView);
		// mediaPlayer stays null until the video is prepared; setSoundButton then sets its volume.
		videoView.setOnPreparedListener(new OnPreparedListener() {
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
	 * Follows the same steps as initVideoView but uses a local degree, so the main video's field
	 * is left alone. It reads no duration.
	 */
	@SuppressLint("NewApi")
	public void initChildVideoView(String filepath) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		String h_str = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String w_str = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String degree = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		try { metaRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
		int h = Integer.parseInt(h_str); // take care of height and
		int w = Integer.parseInt(w_str); // width before and after rotating
		if (degree != null) {
			if (degree.equalsIgnoreCase("90")
					|| degree.equalsIgnoreCase("270")) {
				h = Integer.parseInt(w_str);
				w = Integer.parseInt(h_str);
			}
		}
		CommonFunction.resizeChildVideoView(w, h, screenWidth, materialWidth,
				childFrameLayout, childContainerView, childVideoView);
		childVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				childMediaPlayer = mp;
				setSoundButton();
			}
		});
		Uri uri = Uri.parse(filepath);
		childVideoView.setVideoURI(uri);
		childVideoView.seekTo(10);
		// Puts this view's surface above the main video's surface, so the material stays visible
		// on top of it.
		childVideoView.setZOrderMediaOverlay(true);
	}

	@Override
	public void onClick(View v) {
		// Volumes are applied first so playback starts at the chosen levels for any player already
		// prepared.
		if (v == btnPlay) {
			setSoundButton();
			if (isPlaying) {
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
			} else {
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				new PlayAsync(handler, runnable, btnPlay, videoView,
						childVideoView, progressBar, 0, duration, duration, mediaPlayer).execute();
			}
		} else if (v == btnStartMake) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
					"Merge Movie", "Create Movie", "");
			((EditMovieActivity) getActivity()).changeToMovieMaking();
		} else if (v == btnSaveVideo) {
			// The made movie is handed to CommonFunction for the gallery, then a one-button
			// confirmation is shown.
			CommonFunction.saveVideoToGarllery(moviePath);
			dialog = new OneButtonDialog(getActivity(), getActivity()
					.getResources().getString(R.string.saved), getActivity()
					.getResources().getString(R.string.ok),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}
		else if(v== imgTut) {
			imgTut.setVisibility(View.GONE);
		}
	}

	/**
	 * Given to PlayAsync; it resets the icon and isPlaying so the next tap starts playback again.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};

	/**
	 * Called from both prepared callbacks and before each play, so whichever player prepares last
	 * still leaves both at the right volume.
	 */
	private void setSoundButton() {
		// 1 is full volume and 0 is mute, set for each channel. A player not yet prepared gets
		// its volume when it is.
		if (mediaPlayer != null) {
			if (SyteLioApplication.getInstance().have_movie_sound == true)
				mediaPlayer.setVolume(1, 1);
			else {
				mediaPlayer.setVolume(0, 0);
			}
		}
		if (childMediaPlayer != null) {
			if (SyteLioApplication.getInstance().have_material_sound == true)
				childMediaPlayer.setVolume(1, 1);
			else {
				childMediaPlayer.setVolume(0, 0);
			}
		}
	}

}

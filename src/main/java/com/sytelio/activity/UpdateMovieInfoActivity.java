/*
 * Lets the user edit a saved work's name and description while previewing its video. onCreate
 * reads the work item, id, URL, name and description from intent extras, then builds the view,
 * header and orientation layout in that order. The video is prepared, briefly started to show a
 * frame and paused; the play button hands playback to a PlayAsync task. Finish writes the edited
 * fields through the database helper and, on success, broadcasts "MovieInfoEdited" with the
 * updated item and closes.
 */
package com.sytelio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.LoadingView;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMovieInfoActivity extends SherlockFragmentActivity implements View.OnClickListener {


	private ImageButton btnPlay, btnBack;
	private View frameLayout;
	private VideoView videoView;
	private MediaPlayer mediaPlayer;
	private EditText txt_name, txt_desc;
	private CheckBox cb_publicVideo;
	private ProgressBar progressBar;
	private Button btnNext, btnFinish;
	private TextView txtTitle;

	/**
	 * Deserialized from the intent; UpdateFilm writes the edited name and description into it
	 * before the database update.
	 */
	private MyWorkItem film;

	/**
	 * Defaults to 0 when the intent has no "filmId" extra.
	 */
	private int filmId;
	private String filmName;
	private String filmDes;
	private String filmUrl;
	private int screenWidth;
	/**
	 * On a true Success flag it broadcasts the current film and finishes; a false flag does
	 * nothing, a missing flag throws a JSONException that is only printed, and errors are ignored.
	 */
	public NetworkResponseListener updateFilmListener = new NetworkResponseListener() {

		@Override
		public void response(JSONObject json) {
			try {
				if (json.getBoolean(JsonTag.Success)) {
					Intent i = new Intent("MovieInfoEdited");
					i.putExtra("film", film);
					sendBroadcast(i);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error(String errorReason) {

		}
	};
	/**
	 * Mirrors the public checkbox through its change listener.
	 */
	private boolean isPublic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		film = (MyWorkItem) i.getSerializableExtra("film");

		filmId = i.getIntExtra("filmId", 0);
		filmUrl = i.getStringExtra("filmUrl");
		filmName = i.getStringExtra("filmName");
		filmDes = i.getStringExtra("filmDes");
		setContentView(R.layout.activity_edit_movie_info);
		initView();
		initHeader();
		// Runs after initView because it needs frameLayout.
		setScreenOriatationPortrait();
	}

	public void initHeader() {

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		final View customView = getLayoutInflater().inflate(R.layout.actionbar_edit_header, null);
		txtTitle = (TextView) customView.findViewById(R.id.actionBarTitle);
		txtTitle.setText(R.string.update_film);
		btnBack = (ImageButton) customView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnNext = (Button) customView.findViewById(R.id.btnNext);
		btnNext.setVisibility(Button.GONE);

		getSupportActionBar().setCustomView(customView);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the layout on each rotation.
		setScreenOriatationPortrait();
	}

	private void setScreenOriatationPortrait() {
		if (Utils.isScreenOriatationPortrait(this)) {
			// Portrait gives a square video area with the action bar shown; landscape fills the
			// parent and hides the action bar.
			frameLayout.getLayoutParams().height = Utils.getScreenWidth();
			getSupportActionBar().show();
		} else {
			frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			getSupportActionBar().hide();
		}
	}

	public void initView() {
		screenWidth = Utils.getScreenWidth();
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		videoView = (VideoView) findViewById(R.id.videoView);
		frameLayout = findViewById(R.id.frameLayout);
		frameLayout.getLayoutParams().height = screenWidth;
		progressBar = (ProgressBar) findViewById(R.id.Progressbar);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnFinish.setText(R.string.finish_update);
		txt_name = (EditText) findViewById(R.id.txt_name);
		txt_name.setText(filmName);
		txt_desc = (EditText) findViewById(R.id.txt_desc);
		txt_desc.setText(filmDes);
		cb_publicVideo = (CheckBox) findViewById(R.id.cb_publicVideo);
		cb_publicVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isPublic = isChecked;

			}
		});
		btnFinish.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		ViewGroup.LayoutParams vLayoutParams = frameLayout.getLayoutParams();
		vLayoutParams.height = screenWidth;
		frameLayout.setLayoutParams(vLayoutParams);
		// Button side is an eighth of the screen width, e.g. 1080 / 8 = 135 px, with a left margin
		// of 1080 - 135 = 945 px.
		int w=screenWidth / 8;
		FrameLayout.LayoutParams pLayoutParams = (FrameLayout.LayoutParams) btnPlay.getLayoutParams();
		pLayoutParams.setMargins(screenWidth - w, 0, 0, 0);
		pLayoutParams.height = w;
		pLayoutParams.width = w;
		btnPlay.setLayoutParams(pLayoutParams);
		initVideoView(filmUrl);
	}

	@SuppressLint("NewApi")
	public void initVideoView(String url) {
		LoadingView.showLoading(this);
		// Stops any earlier playback before a new URI is loaded.
		videoView.stopPlayback();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Kept so PlayAsync can drive the prepared player.
				mediaPlayer = mp;
				// Start briefly so the first frame is rendered, then pause
				handler2 = new Handler();
				handler2.postDelayed(new Runnable() {

					@Override
					public void run() {
						videoView.pause();

					}
				}, 100);
				mp.start();
				LoadingView.hideLoading();
				// Stored in milliseconds; it stays 0 until preparation has finished.
				duration = videoView.getDuration();

			}
		});
		Uri uri = Uri.parse(url);

		videoView.setVideoURI(uri);
	}

	public void UpdateFilm() {
		film.setName(txt_name.getText().toString());
		film.setDescription(txt_desc.getText().toString());
		// Updates the row by filmId; a null result leaves the screen open and sends nothing.
		MyWorkItem newFilm = SyteLioApplication.getInstance().getDbUtils().updateMyWork(this.filmId, film.getName(), film.getDescription());
		if (newFilm != null) {
			Intent i = new Intent("MovieInfoEdited");
			i.putExtra("film", newFilm);
			sendBroadcast(i);
			finish();
		}
	}

	/**
	 * Handed to PlayAsync together with the handler; it resets the button to play and clears
	 * isPlaying.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;

		}
	};
	private Handler handler = new Handler();
	private boolean isPlaying = false;
	private long duration;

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
				// Uses the player and duration captured in onPrepared, so both are null and 0 if
				// playback is requested before preparation.
				new PlayAsync(handler, runnable, btnPlay, videoView, progressBar, 0, duration, duration, mediaPlayer).execute();
			}

		} else if (v == btnFinish) {
			UpdateFilm();
		} else if (v == btnBack) {
			finish();
		}
	}

	/**
	 * Replaced with a new Handler each time the video is prepared.
	 */
	private Handler handler2 = new Handler();
}

/*
 * Shows one saved film from the local database. onCreate reads the filmId extra and starts
 * GetMyWorkTask to load the record off the main thread, then builds the layout and the action bar.
 * onPostExecute fills in the name, date and description and hands the video path to initVideoView.
 * MyOnPreparedListener keeps the prepared MediaPlayer and its duration, which the play button
 * passes to PlayAsync along with handler and runnable. The edit button forwards the loaded film to
 * UpdateMovieInfoActivity, and a video picked under RESULT_LOAD_MATERIAL goes on to
 * CutFgMovieActivity.
 */
package com.sytelio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.LoadingView;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.system.Constant;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.Utils;
import com.sytelio.tool.ViewSizeCalculator;

public class PreviewMyWorkActivity extends SherlockFragmentActivity implements View.OnClickListener 
{
	ImageButton btnBack;
	ImageButton btnSearch;
	private ImageView mMakeFilm = null;
	private PickMaterialDialog 		mPickMaterialDialog = null;

	private static final String TAG = "PreviewMyWorkActivity";
	private VideoView videoView;
	private ImageButton btnPlay;
	private int duration;
	private View containerView,frameLayout;
	private int screenWidth;
	private boolean isPlaying = false;

	private ProgressBar progressBar;

	private MyWorkItem film;
	int filmId;

	OneButtonDialog dialog;

	private MediaPlayer mediaPlayer;
	ViewGroup btn_edit,lo_createDate;
	/**
	 * Handed to PlayAsync together with handler; when run it puts back the play icon and clears
	 * isPlaying, the same state the pause branch of onClick sets.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
		}
	};
	private Handler handler = new Handler();
	/**
	 * Carries the delayed pause scheduled in onPrepared; a new Handler replaces it each time a
	 * video is prepared.
	 */
	private Handler handler2 = new Handler();
	TextView tv_filmName;
	TextView tv_film_description, tv_film_date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filmId = getIntent().getIntExtra("filmId", 0);
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("View", "Movie", Integer.toString(filmId) );
		viewFilm();
		// The lookup starts before setContentView, but onPostExecute runs on the main thread after
		// onCreate returns, so the text and video views exist by the time results arrive.
		getFilmDetail();
		setContentView(R.layout.activity_preview_film);
		initView();
		initHeader();
		// Must follow initView, which assigns frameLayout.
		setScreenOriatationPortrait();
			
	}
	
	private void viewFilm() {
	}
	
	public void onConfigurationChanged(Configuration i_NewConfig) {
		super.onConfigurationChanged(i_NewConfig);
		setScreenOriatationPortrait();
	}
	
	/**
	 * In portrait the video frame is as tall as the screen is wide, giving a square box under a
	 * visible action bar; in landscape it fills the parent and the action bar is hidden.
	 * onConfigurationChanged reruns this on each rotation.
	 */
	private void setScreenOriatationPortrait(){
		if (Utils.isScreenOriatationPortrait(this)) {
			frameLayout.getLayoutParams().height = Utils.getScreenWidth();
			getSupportActionBar().show();
		} 
		else {
			frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			getSupportActionBar().hide();
		}
	}
	
	
	public void initHeader() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.actionbar_header2, null);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.GONE);
		TextView textView = (TextView)view.findViewById(R.id.actionBarTitle);
		textView.setText(R.string.preview_my_film_title);
		getSupportActionBar().setCustomView(view);
	}

	@SuppressLint("NewApi")
	public void initView() {
		videoView = (VideoView) findViewById(R.id.videoView);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		containerView = findViewById(R.id.container);
		frameLayout = findViewById(R.id.frameLayout);
		progressBar = (ProgressBar) findViewById(R.id.Progressbar);
		btnPlay.setOnClickListener(this);
		
		mMakeFilm = (ImageView) findViewById(R.id.img_make_film);
		mMakeFilm.setOnClickListener(this);
		
		screenWidth = Utils.getScreenWidth();
		// The play button is a square an eighth of the screen width on each side, e.g. 1080 / 8 =
		// 135 pixels on a 1080-pixel-wide screen.
		int btnWidth = screenWidth / 8;
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) btnPlay.getLayoutParams();
		param.height = btnWidth;
		param.width = btnWidth;
		btnPlay.setLayoutParams(param);
			
		tv_filmName = (TextView) findViewById(R.id.tv_filmName);
		tv_film_description = (TextView) findViewById(R.id.tv_film_description);
		tv_film_date = (TextView) findViewById(R.id.tv_film_date);
		float ratio =  ViewSizeCalculator.getScreenRatio(this);
		// When the screen ratio is below 1.4, the description is held to a single line.
		if (ratio < 1.4f)
		{	
			tv_film_description.setSingleLine(true);
		}
		lo_createDate = (ViewGroup) findViewById(R.id.lo_createDate);
		lo_createDate.setVisibility(View.VISIBLE);
		
		btn_edit = (ViewGroup) findViewById(R.id.btn_edit);
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setOnClickListener(this);
	}

	private void getFilmDetail() {
		new GetMyWorkTask().execute(new Integer[]{filmId});
	}
	
	/**
	 * Reads the film with the given id through the application's database helper on a background
	 * thread; a null result leaves film and the screen unchanged.
	 */
	public class GetMyWorkTask extends AsyncTask<Integer, Void, MyWorkItem>{
		@Override
		protected MyWorkItem doInBackground(Integer... params) {
			int id = params[0];
			return SyteLioApplication.getInstance().getDbUtils().getMyWork(id);
		}
		
		@Override
		protected void onPostExecute(MyWorkItem result) {
			if (result != null)
			{
				film = result;
				tv_filmName.setText(film.getName());
				tv_film_date.setText(film.getCreateDateText());
				tv_film_description.setText(film.getDescription());
				initVideoView(film.getVideoPath());
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the file path from the DATA column of the first row for the returned Uri, resets
		// movie making, stores that path as material_src_path and opens CutFgMovieActivity. Any
		// other request code or result is ignored.
		if (requestCode == Constant.RESULT_LOAD_MATERIAL && 
		            resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
			    String[] filePathColumn = { MediaStore.Video.Media.DATA };

			    Cursor cursor = getContentResolver().query(selectedImage,
			            filePathColumn, null, null, null);
			    cursor.moveToFirst();

			    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			    String picturePath = cursor.getString(columnIndex);
			    cursor.close();
				
			    SyteLioApplication.getInstance().initMovieMaking();
			    SyteLioApplication.getInstance().material_src_path = picturePath;
			    
			    this.startActivity(new Intent(this, CutFgMovieActivity.class));

		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs the lookup again on every resume, so the first start loads the film twice, and
		// returning from UpdateMovieInfoActivity shows the stored record and reloads its video.
		getFilmDetail();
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
				// The duration is read again before each play and passed to PlayAsync as both end
				// values, with 0 as the start.
				duration = videoView.getDuration();
				new PlayAsync(handler, runnable, btnPlay, videoView,
						progressBar, 0, duration, duration,mediaPlayer)
						.execute();
			}
		}
		else if (v == btn_edit){
			// Nothing to edit until the lookup has found the film.
			if (film == null) return;
			Intent intent = new Intent(this, UpdateMovieInfoActivity.class);
			intent.putExtra("film", film);
			intent.putExtra("filmId", filmId);
			intent.putExtra("filmUrl", film.getVideoPath());
			intent.putExtra("filmName", film.getName());
			intent.putExtra("filmDes", film.getDescription());
			startActivity(intent);
		}
		else if (v == btnBack)
		{
			finish();
		}
		else if (v == mMakeFilm)
		{ 
			// A logged-in user gets the material picker dialog, tagged with this activity's name;
			// otherwise LoginActivity opens with type "login".
			if (SyteLioApplication.getInstance().logined == true)
			{	
				mPickMaterialDialog = new PickMaterialDialog(this);
				mPickMaterialDialog.setFragmentName("PreviewMyWorkActivity");
			}
			else
			{
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "login");
				this.startActivity(intent);
			}
				
		}
	}
	
	@SuppressLint("NewApi")
	public void initVideoView(String url) {
		// The loading view shown here is hidden in onPrepared. stopPlayback comes first because a
		// video may already be loaded, as when onResume reloads the film.
		LoadingView.showLoading(PreviewMyWorkActivity.this);
		videoView.stopPlayback();
		videoView.setOnPreparedListener(new MyOnPreparedListener());
		Uri uri = Uri.parse(url);
		videoView.setVideoURI(uri);
	}

	public class MyOnPreparedListener implements MediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer player) {
			mediaPlayer = player;
			handler2.removeCallbacks(null);
			handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					videoView.pause();
				}
			}, 100);
			player.start();
			LoadingView.hideLoading();
			duration = videoView.getDuration();
		}
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		
		// Closes an open picker dialog whenever the activity leaves the foreground.
		if (mPickMaterialDialog!= null && mPickMaterialDialog.isShowing())
		{	
			mPickMaterialDialog.dismiss();
		}
	}

}
